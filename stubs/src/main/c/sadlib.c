/*
 * Stand-in for sadlib, the native Active Directory library of the CCE tools. Each JNI entry point that the
 * Java facade calls (DomainSecurity, ADLibrary) forwards to the static method of the same name of the
 * stand-in directory standin.ad.Directory, which answers from the sample directory that sadlib.data names.
 */
#include <jni.h>
#include <stdarg.h>

#define DIRECTORY "standin/ad/Directory"
#define STR "Ljava/lang/String;"
#define LIST "Ljava/util/List;"
#define DS(name) JNIEXPORT JNICALL Java_com_cisco_ics_ipcc_config_domain_DomainSecurity_##name
#define AD(name) JNIEXPORT JNICALL Java_com_cisco_icm_websetup_backend_businesslayer_authimpl_ADLibrary_##name

static jmethodID directory_method(JNIEnv *env, jclass *cls, const char *name, const char *sig)
{
    *cls = (*env)->FindClass(env, DIRECTORY);
    return *cls == NULL ? NULL : (*env)->GetStaticMethodID(env, *cls, name, sig);
}

static jobject call_object(JNIEnv *env, const char *name, const char *sig, ...)
{
    jclass cls;
    jobject result = NULL;
    va_list args;
    jmethodID id = directory_method(env, &cls, name, sig);
    if (id != NULL)
    {
        va_start(args, sig);
        result = (*env)->CallStaticObjectMethodV(env, cls, id, args);
        va_end(args);
    }
    return result;
}

static jint call_int(JNIEnv *env, const char *name, const char *sig, ...)
{
    jclass cls;
    jint result = 0;
    va_list args;
    jmethodID id = directory_method(env, &cls, name, sig);
    if (id != NULL)
    {
        va_start(args, sig);
        result = (*env)->CallStaticIntMethodV(env, cls, id, args);
        va_end(args);
    }
    return result;
}

static jboolean call_boolean(JNIEnv *env, const char *name, const char *sig, ...)
{
    jclass cls;
    jboolean result = JNI_FALSE;
    va_list args;
    jmethodID id = directory_method(env, &cls, name, sig);
    if (id != NULL)
    {
        va_start(args, sig);
        result = (*env)->CallStaticBooleanMethodV(env, cls, id, args);
        va_end(args);
    }
    return result;
}

jobjectArray DS(jniGetCurrentDomain)(JNIEnv *env, jclass cls)
{
    return call_object(env, "getCurrentDomain", "()[" STR);
}

jobjectArray DS(jniGetDomains)(JNIEnv *env, jclass cls)
{
    return call_object(env, "getDomains", "()[[" STR);
}

jobjectArray DS(jniGetUpnSuffixes)(JNIEnv *env, jclass cls, jstring domainDN)
{
    return call_object(env, "getUpnSuffixes", "(" STR ")[" STR, domainDN);
}

/* the three-argument overload: the long JNI name keeps the five-argument one unbound */
jboolean DS(jniAuthenticateUserAgainstDomain__Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2)(
        JNIEnv *env, jclass cls, jstring upn, jstring password, jstring domainDN)
{
    return call_boolean(env, "authenticateUserAgainstDomain", "(" STR STR STR ")Z", upn, password, domainDN);
}

jint DS(jniGetUserGroup)(JNIEnv *env, jclass cls, jstring userDN, jstring rgDN)
{
    return call_int(env, "getUserGroup", "(" STR STR ")I", userDN, rgDN);
}

jint DS(jniAssignUserToGroupWithCredentials)(JNIEnv *env, jclass cls, jstring userDN, jstring rgDN, jint groupID,
        jstring user, jstring password)
{
    return call_int(env, "assignUserToGroup", "(" STR STR "I" STR STR ")I", userDN, rgDN, groupID, user, password);
}

jint DS(jniRemoveUserFromGroupWithCredentials)(JNIEnv *env, jclass cls, jstring userDN, jstring rgDN, jint groupID,
        jstring user, jstring password)
{
    return call_int(env, "removeUserFromGroup", "(" STR STR "I" STR STR ")I", userDN, rgDN, groupID, user, password);
}

jobjectArray DS(jniGetUsersInGroup)(JNIEnv *env, jclass cls, jstring rgDN, jint groupType)
{
    return call_object(env, "getUsersInGroup", "(" STR "I)[[" STR, rgDN, groupType);
}

jobjectArray DS(jniGetUserList)(JNIEnv *env, jclass cls, jstring container, jstring filter)
{
    return call_object(env, "getUserList", "(" STR STR ")[[" STR, container, filter);
}

jobjectArray DS(jniGetLastError)(JNIEnv *env, jclass cls)
{
    return call_object(env, "getLastError", "()[[" STR);
}

jobjectArray DS(jniGetUserPropertiesByDN)(JNIEnv *env, jclass cls, jstring userDN)
{
    return call_object(env, "getUserPropertiesByDN", "(" STR ")[" STR, userDN);
}

jobjectArray DS(jniGetUserPropertiesByGuid)(JNIEnv *env, jclass cls, jstring guid)
{
    return call_object(env, "getUserPropertiesByGuid", "(" STR ")[" STR, guid);
}

jstring AD(getRootOUDistinguishedName)(JNIEnv *env, jclass cls, jobject errorDetails)
{
    return call_object(env, "getRootOUDistinguishedName", "(" LIST ")" STR, errorDetails);
}

jobject AD(getICMFacilityList)(JNIEnv *env, jclass cls, jstring rootDN, jobject errorDetails)
{
    return call_object(env, "getICMFacilityList", "(" STR LIST ")Ljava/util/HashMap;", rootDN, errorDetails);
}

jobject AD(getICMInstanceList)(JNIEnv *env, jclass cls, jstring facilityDN, jobject errorDetails)
{
    return call_object(env, "getICMInstanceList", "(" STR LIST ")Ljava/util/HashMap;", facilityDN, errorDetails);
}
