package com.zaldanix.clchat.helpers;

/**
 * An option of a spinner: ID is the value kept, Name the label shown and Tag any extra data.
 */
public class BaseOption 
{
	public long ID = 0;
	public String Name = null;
	public String Description = null;
	public Object Tag = null;

	public BaseOption(long lID, String sName) 
	{
		ID = lID;
		Name = sName;
	}

	public BaseOption(long lID, String sName, String sDescription, Object oTag) 
	{
		ID = lID;
		Name = sName;
		Description = sDescription;
		Tag = oTag;
	}

	/**
	 * ArrayAdapter labels each entry with this.
	 */
	@Override
	public String toString() 
	{
		return Name;
	}
}
