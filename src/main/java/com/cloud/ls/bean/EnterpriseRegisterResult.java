/*
 * Reply to an enterprise registration request. Callers check Code first, because EmployeeID is
 * meaningful only on success and ErrorInfo only on failure.
 */
package com.cloud.ls.bean;

public class EnterpriseRegisterResult {

	/*
	 * 错误码：-1：输入参数不合法。-2：公司注册帐号不能为空。-3：登录密码不能为空。-4：姓名不能为空。-5：手机号不能为空。-6：公司注册帐号已经存在。-7：手机号已经注册。-8，注册失败。-9:公司名称不能为空。
	 */
	public int Code; // Code=0表示成功。
	public String EmployeeID; // 公司的管理员ID，做登录帐号使用。
	public String ErrorInfo; // 如果输入验证没通过，那么返回错误信息。
}
