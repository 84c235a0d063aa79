/*
 * Member list of a discussion, plus an IsCreator flag.
 */
package com.cloud.ls.bean;

import java.util.ArrayList;

public class DiscussionMembersModel {

	public boolean IsCreator;
	public ArrayList<Member> Members;
}
