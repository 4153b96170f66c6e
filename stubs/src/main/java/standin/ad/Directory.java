/*
 * Loads the sample JSON on first use and answers every call from that one shared object; each
 * public method but getLastError goes through directory(), which also clears lastError, so
 * getLastError reports only a failure of the latest call. The root OU, facility and instance
 * lookups report failures in the caller's errorDetails list instead. Users, domains and instance
 * groups are matched by DN, UPN or name ignoring case, and a DN lies in a container when it equals
 * the container's DN or ends with a comma and that DN. Group changes edit the loaded member arrays
 * in place under the class lock.
 */
package standin.ad;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Active Directory behind sadlib (stubs/src/main/c/sadlib.c forwards each JNI call here): the
 * domains, users, ICM root OU, facilities, instances and ICM group members of the sample directory that
 * sadlib.data (system property) or SADLIB_DATA names, with changes kept in memory. Rows are shaped as the
 * facade reads them: users (display name, DN, login), user properties (DN, display name, login, DNS domain,
 * NetBIOS name, NetBIOS domain, GUID), errors (key, value, message, code).
 */
public final class Directory
{
    private static final String NO_SUCH_OBJECT = "0x80072030";
    private static final String LOGON_FAILURE = "0x8007052E";
    private static final String NO_SUCH_DOMAIN = "0x8007054B";
    private static final String INVALID_PARAMETER = "0x80070057";
    private static final int[] ICM_GROUPS = {0x01, 0x04, 0x08};

    private static JsonObject directory;
    private static String[][] lastError;

    private Directory()
    {
    }

    private static synchronized JsonObject directory()
    {
        if (directory == null)
        {
            String file = System.getProperty("sadlib.data", System.getenv("SADLIB_DATA"));
            if (file == null)
            {
                throw new IllegalStateException("No sample directory: set sadlib.data or SADLIB_DATA");
            }
            try
            {
                directory = JsonParser.parseString(Files.readString(Paths.get(file), StandardCharsets.UTF_8)).getAsJsonObject();
            }
            catch (IOException e)
            {
                throw new UncheckedIOException(e);
            }
        }
        lastError = null;
        return directory;
    }

    public static String[] getCurrentDomain()
    {
        JsonObject domain = domainByName(directory().get("currentDomain").getAsString());
        return new String[] {domain.get("name").getAsString(), domain.get("dn").getAsString()};
    }

    public static String[][] getDomains()
    {
        List<String[]> rows = new ArrayList<>();
        for (JsonElement domain : directory().getAsJsonArray("domains"))
        {
            rows.add(new String[] {string(domain, "name"), string(domain, "dn")});
        }
        return rows.toArray(new String[0][]);
    }

    public static String[] getUpnSuffixes(String domainDN)
    {
        directory();
        JsonObject domain = domainOf(domainDN);
        if (domain == null || !domain.get("dn").getAsString().equalsIgnoreCase(domainDN))
        {
            return fail("domainDN", domainDN, "The specified domain either does not exist or could not be contacted.", NO_SUCH_DOMAIN);
        }
        return strings(domain.getAsJsonArray("upnSuffixes"));
    }

    public static boolean authenticateUserAgainstDomain(String upn, String password, String domainDN)
    {
        directory();
        JsonObject user = find("upn", upn);
        if (user == null || !endsWith(string(user, "dn"), domainDN) || !string(user, "password").equals(password))
        {
            fail("UPN", upn, "The user name or password is incorrect.", LOGON_FAILURE);
            return false;
        }
        return true;
    }

    public static int getUserGroup(String userDN, String instanceDN)
    {
        directory();
        JsonObject groups = instanceGroups(instanceDN);
        if (groups == null)
        {
            return 0;
        }
        int userGroups = 0;
        for (int group : ICM_GROUPS)
        {
            if (groups.has(String.valueOf(group)) && contains(groups.getAsJsonArray(String.valueOf(group)), userDN))
            {
                userGroups |= group;
            }
        }
        return userGroups;
    }

    public static synchronized int assignUserToGroup(String userDN, String instanceDN, int groupID, String user, String password)
    {
        JsonArray members = membersToChange(userDN, instanceDN, groupID, user, password);
        if (members == null)
        {
            return 0;
        }
        if (!contains(members, userDN))
        {
            members.add(string(find("dn", userDN), "dn"));
        }
        return 1;
    }

    public static synchronized int removeUserFromGroup(String userDN, String instanceDN, int groupID, String user, String password)
    {
        JsonArray members = membersToChange(userDN, instanceDN, groupID, user, password);
        if (members == null)
        {
            return 0;
        }
        for (int i = members.size() - 1; i >= 0; i--)
        {
            if (members.get(i).getAsString().equalsIgnoreCase(userDN))
            {
                members.remove(i);
            }
        }
        return 1;
    }

    public static String[][] getUsersInGroup(String instanceDN, int groupType)
    {
        directory();
        JsonObject groups = instanceGroups(instanceDN);
        if (groups == null)
        {
            return null;
        }
        List<String[]> rows = new ArrayList<>();
        JsonArray members = groups.has(String.valueOf(groupType)) ? groups.getAsJsonArray(String.valueOf(groupType)) : new JsonArray();
        for (JsonElement member : members)
        {
            rows.add(userRow(find("dn", member.getAsString())));
        }
        return rows.toArray(new String[0][]);
    }

    public static String[][] getUserList(String userLDAPContainer, String userFilter)
    {
        // the filter matches the login or the display name, ignoring case; * stands for any text
        String pattern = userFilter == null || userFilter.isEmpty() ? ".*"
                : ("\\Q" + userFilter.toLowerCase().replace("*", "\\E.*\\Q") + "\\E");
        List<String[]> rows = new ArrayList<>();
        for (JsonElement user : directory().getAsJsonArray("users"))
        {
            boolean matches = string(user, "login").toLowerCase().matches(pattern)
                    || string(user, "displayName").toLowerCase().matches(pattern);
            if (endsWith(string(user, "dn"), userLDAPContainer) && matches)
            {
                rows.add(userRow(user.getAsJsonObject()));
            }
        }
        return rows.toArray(new String[0][]);
    }

    public static String[][] getLastError()
    {
        return lastError;
    }

    public static String[] getUserPropertiesByDN(String userDN)
    {
        directory();
        return userProperties(find("dn", userDN), "userDN", userDN);
    }

    public static String[] getUserPropertiesByGuid(String userGuid)
    {
        directory();
        return userProperties(find("guid", userGuid), "userGuid", userGuid);
    }

    public static String getRootOUDistinguishedName(List<String[]> errorDetails)
    {
        JsonElement rootOU = directory().get("rootOU");
        if (rootOU == null)
        {
            errorDetails.add(error("rootOU", "", "The ICM root OU (Cisco_ICM) was not found.", NO_SUCH_OBJECT));
            return null;
        }
        return rootOU.getAsString();
    }

    public static HashMap<String, String> getICMFacilityList(String icmRootOUDN, List<String[]> errorDetails)
    {
        String rootOU = string(directory(), "rootOU");
        if (!rootOU.equalsIgnoreCase(icmRootOUDN))
        {
            errorDetails.add(error("icmRootOUDN", icmRootOUDN, "There is no such object on the server.", NO_SUCH_OBJECT));
            return null;
        }
        HashMap<String, String> facilities = new HashMap<>();
        for (String facility : directory.getAsJsonObject("facilities").keySet())
        {
            facilities.put(facility, "OU=" + facility + "," + rootOU);
        }
        return facilities;
    }

    public static HashMap<String, String> getICMInstanceList(String facilityDN, List<String[]> errorDetails)
    {
        String rootOU = string(directory(), "rootOU");
        for (Map.Entry<String, JsonElement> facility : directory.getAsJsonObject("facilities").entrySet())
        {
            String dn = "OU=" + facility.getKey() + "," + rootOU;
            if (dn.equalsIgnoreCase(facilityDN))
            {
                HashMap<String, String> instances = new HashMap<>();
                for (String instance : facility.getValue().getAsJsonObject().keySet())
                {
                    instances.put(instance, "OU=" + instance + "," + dn);
                }
                return instances;
            }
        }
        errorDetails.add(error("facilityDN", facilityDN, "There is no such object on the server.", NO_SUCH_OBJECT));
        return null;
    }

    /** The members of the group to change, or null (with the last error) when the change can't be made. */
    private static JsonArray membersToChange(String userDN, String instanceDN, int groupID, String user, String password)
    {
        directory();
        JsonObject admin = user == null ? null : user.contains("\\") ? find("netbios", user) : find("upn", user);
        if (admin == null || !string(admin, "password").equals(password))
        {
            fail("user", user, "The user name or password is incorrect.", LOGON_FAILURE);
            return null;
        }
        if (find("dn", userDN) == null)
        {
            fail("userDN", userDN, "There is no such object on the server.", NO_SUCH_OBJECT);
            return null;
        }
        JsonObject groups = instanceGroups(instanceDN);
        if (groups == null)
        {
            return null;
        }
        if (groupID != ICM_GROUPS[0] && groupID != ICM_GROUPS[1] && groupID != ICM_GROUPS[2])
        {
            fail("groupID", String.valueOf(groupID), "The parameter is incorrect.", INVALID_PARAMETER);
            return null;
        }
        if (!groups.has(String.valueOf(groupID)))
        {
            groups.add(String.valueOf(groupID), new JsonArray());
        }
        return groups.getAsJsonArray(String.valueOf(groupID));
    }

    /** The ICM groups of an instance (OU=instance,OU=facility,rootOU), or null with the last error. */
    private static JsonObject instanceGroups(String instanceDN)
    {
        String rootOU = string(directory, "rootOU");
        for (Map.Entry<String, JsonElement> facility : directory.getAsJsonObject("facilities").entrySet())
        {
            for (Map.Entry<String, JsonElement> instance : facility.getValue().getAsJsonObject().entrySet())
            {
                if (("OU=" + instance.getKey() + ",OU=" + facility.getKey() + "," + rootOU).equalsIgnoreCase(instanceDN))
                {
                    return instance.getValue().getAsJsonObject();
                }
            }
        }
        fail("rgDN", instanceDN, "There is no such object on the server.", NO_SUCH_OBJECT);
        return null;
    }

    private static String[] userProperties(JsonObject user, String key, String value)
    {
        if (user == null)
        {
            return fail(key, value, "There is no such object on the server.", NO_SUCH_OBJECT);
        }
        JsonObject domain = domainOf(string(user, "dn"));
        return new String[] {string(user, "dn"), string(user, "displayName"), string(user, "upn"), string(domain, "name"),
                string(user, "login"), string(domain, "netbios"), string(user, "guid")};
    }

    private static String[] userRow(JsonObject user)
    {
        return new String[] {string(user, "displayName"), string(user, "dn"), string(user, "upn")};
    }

    /** The user whose member (dn, upn, guid; netbios: DOMAIN\login) is the value, ignoring case. */
    private static JsonObject find(String member, String value)
    {
        for (JsonElement user : directory.getAsJsonArray("users"))
        {
            String userValue = "netbios".equals(member)
                    ? string(domainOf(string(user, "dn")), "netbios") + "\\" + string(user, "login")
                    : string(user, member);
            if (userValue.equalsIgnoreCase(value))
            {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject domainByName(String name)
    {
        for (JsonElement domain : directory.getAsJsonArray("domains"))
        {
            if (string(domain, "name").equalsIgnoreCase(name))
            {
                return domain.getAsJsonObject();
            }
        }
        return null;
    }

    /** The domain whose DN ends the given DN. */
    private static JsonObject domainOf(String dn)
    {
        for (JsonElement domain : directory.getAsJsonArray("domains"))
        {
            if (dn != null && endsWith(dn, string(domain, "dn")))
            {
                return domain.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean endsWith(String dn, String parentDN)
    {
        return parentDN != null && (dn.equalsIgnoreCase(parentDN) || dn.toLowerCase().endsWith("," + parentDN.toLowerCase()));
    }

    private static boolean contains(JsonArray dns, String dn)
    {
        for (JsonElement member : dns)
        {
            if (member.getAsString().equalsIgnoreCase(dn))
            {
                return true;
            }
        }
        return false;
    }

    private static String string(JsonElement object, String member)
    {
        JsonElement value = object == null ? null : object.getAsJsonObject().get(member);
        return value == null ? null : value.getAsString();
    }

    private static String[] strings(JsonArray array)
    {
        String[] values = new String[array.size()];
        for (int i = 0; i < values.length; i++)
        {
            values[i] = array.get(i).getAsString();
        }
        return values;
    }

    private static String[] error(String key, String value, String message, String code)
    {
        return new String[] {key, value, message, code};
    }

    private static String[] fail(String key, String value, String message, String code)
    {
        lastError = new String[][] {error(key, value, message, code)};
        return null;
    }
}
