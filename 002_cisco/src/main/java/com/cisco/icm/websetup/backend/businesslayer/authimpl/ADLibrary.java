package com.cisco.icm.websetup.backend.businesslayer.authimpl;

import java.util.HashMap;
import java.util.List;

/**
 * Native interface to the Active Directory library.
 */
public class ADLibrary {

	/**
	 * get the ICM root object Distinguished Name.
	 *
	 * @param errorDetails error details encountered during the execution of this method
	 * @return The ICM root object distinguished name, NULL otherwise.
	 */
	public native static String getRootOUDistinguishedName(List<String[]> errorDetails);

	/**
	 * get ICM instance facility list from ICM root object distinguished name.
	 *
	 * @param icmRootOUDN ICM root object distinguished name
	 * @param errorDetails error details encountered during the execution of this method
	 * @return Map of facilit(ies)
	 */
	public native static HashMap<String, String> getICMFacilityList(String icmRootOUDN, List<String[]> errorDetails);

	/**
	 * get ICM instance objects list from facility distinguished name
	 *
	 * @param facilityDN facility distinguished name
	 * @param errorDetails error details encountered during the execution of this method
	 */
	public native static HashMap<String, String> getICMInstanceList(String facilityDN, List<String[]> errorDetails);

}
