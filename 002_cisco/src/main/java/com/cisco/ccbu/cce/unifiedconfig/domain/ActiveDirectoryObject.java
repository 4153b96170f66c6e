package com.cisco.ccbu.cce.unifiedconfig.domain;

import java.util.Arrays;

/**
 * Base class for the various ActiveDirectory objects that come through the
 * Active Directory facade.
 */
public class ActiveDirectoryObject
{
	String[] _args;
	
	public ActiveDirectoryObject()
	{		
	}
	
	public ActiveDirectoryObject(String[] args)
	{
		// Copied so later changes to the caller's array do not show here; null args throws.
		_args = Arrays.copyOf(args, args.length);
	}
	
	protected String getParam(int whichParam)
	{
		// Missing arrays and short rows give null instead of throwing.
		if (_args != null && whichParam < _args.length)
			return _args[whichParam];
		else
			return null;
	}
}
