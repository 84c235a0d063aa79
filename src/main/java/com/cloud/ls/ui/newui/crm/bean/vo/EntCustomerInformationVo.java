/*
 * A serializable holder that keeps an enterprise customer's base record, its customer record, its
 * contact list and its project list together as one object in public fields.
 */
package com.cloud.ls.ui.newui.crm.bean.vo;

import com.cloud.ls.bean.Project;
import com.cloud.ls.ui.newui.crm.bean.BaseCustomerInformation;
import com.cloud.ls.ui.newui.crm.bean.Customer;
import com.cloud.ls.ui.newui.crm.bean.CustomerContacts;

import java.io.Serializable;
import java.util.List;

/**
 * 企业客户信息。
 */

public class EntCustomerInformationVo implements Serializable {
    private static final long serialVersionUID = -3037261842361526301L;

    public BaseCustomerInformation BaseCustomer;
    public Customer Customer;
    public List<CustomerContacts> CustomerContacts;
    public List<Project> Projects;
}
