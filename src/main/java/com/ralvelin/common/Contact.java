/*
 * Mutable holder for one contact's id, group id, name and phone number, the value type of
 * Shared.htblContact. The single constructor routes all four arguments through the setters, so the
 * field defaults are overwritten at construction.
 */
package com.ralvelin.common;

public class Contact {
	private int iId 			= -1;
	private int iGroupId		= 0;
	private String sName 		= "";
	private String sNumber		= "";
	
	public Contact(int pid, int pgroupid, String pname, String pnumber) {
		setId(pid);
		setGroupId(pgroupid);
		
		setName(pname);
		setNumber(pnumber);
	}

	public void setId(int pid) {
		iId = pid;
	}

	public int getId() {
		return iId;
	}

	public void setGroupId(int pgroupid) {
		iGroupId = pgroupid;
	}

	public int getGroupId() {
		return iGroupId;
	}

	public void setName(String pname) {
		sName = pname;
	}

	public String getName() {
		return sName;
	}

	public void setNumber(String pnumber) {
		sNumber = pnumber;
	}

	public String getNumber() {
		return sNumber;
	}

}
