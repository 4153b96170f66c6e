package com.cisco.ccbu.healthcheck.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.NodeList;

/**
 * SOAP client of the Unified CM AXL API, authenticated with the AXL user's credentials.
 * SOAP failures (connection, certificate, HTTP status) are thrown as SAAJ reports them.
 */
public class AXLClient implements AutoCloseable {
    private final String AXL_URL = "https://%s:8443/axl/";
    private final String AXL_VERSION = "11.5";
    private final String AXL_NAMESPACE = "http://www.cisco.com/AXL/API/" + AXL_VERSION;

    private String axlUrl;
    private String authorization;
    private SOAPConnection connection;

    HealthCheckLogger log = HealthCheckLogger.getInstance(AXLClient.class.getName());

    public AXLClient(String axlHost, String axlUsername, String axlPassword) throws AXLClientException {
        this.axlUrl = String.format(AXL_URL, axlHost);
        this.authorization = "Basic " + Base64.getEncoder()
                .encodeToString((axlUsername + ":" + axlPassword).getBytes(StandardCharsets.UTF_8));
        try {
            this.connection = SOAPConnectionFactory.newInstance().createConnection();
        } catch (SOAPException e) {
            throw new AXLClientException("Unable to create the SOAP connection to " + axlUrl, e);
        }
    }

    @Override
    public void close() {
        try {
            connection.close();
        } catch (SOAPException e) {
            log.error("Exception while closing the AXL connection", e);
        }
    }

    /**
     * Gets the version of Unified CM
     * 
     * @return Unified CM version
     * @throws SOAPException when the AXL request fails
     * @throws AXLClientException when AXL answers with a fault or without the version
     */
    public String getCCMVersion() throws SOAPException, AXLClientException {
        NodeList versions = call("getCCMVersion", null, null).getElementsByTagName("version");
        if (versions.getLength() == 0) {
            throw new AXLClientException("No version in the getCCMVersion response from " + axlUrl);
        }
        return versions.item(0).getTextContent().trim();
    }

    /**
     * Gets the roles of an application user
     * 
     * @param userId - id of the application user
     * @return names of the user's roles
     * @throws HealthCheckException when the AXL request fails
     * @throws AXLClientException when AXL answers with a fault
     */
    public Set<String> getAppUserRoles(String userId) throws HealthCheckException, AXLClientException {
        try {
            NodeList roles = call("getAppUser", "userid", userId).getElementsByTagName("userRole");
            Set<String> roleNames = new HashSet<>();
            for (int i = 0; i < roles.getLength(); i++) {
                roleNames.add(roles.item(i).getTextContent().trim());
            }
            return roleNames;
        } catch (SOAPException e) {
            log.error(String.format("Exception while getting the roles of %s from %s", userId, axlUrl), e);
            throw new HealthCheckException(e, "Unable to get the roles of application user " + userId);
        }
    }

    private SOAPBody call(String request, String paramName, String paramValue) throws SOAPException, AXLClientException {
        SOAPMessage message = MessageFactory.newInstance().createMessage();
        message.getMimeHeaders().addHeader("Authorization", authorization);
        message.getMimeHeaders().addHeader("SOAPAction", String.format("\"CUCM:DB ver=%s %s\"", AXL_VERSION, request));
        SOAPElement requestElement = message.getSOAPBody().addChildElement(request, "ns", AXL_NAMESPACE);
        if (paramName != null) {
            requestElement.addChildElement(paramName).addTextNode(paramValue);
        }
        message.saveChanges();

        SOAPBody response = connection.call(message, axlUrl).getSOAPBody();
        if (response.hasFault()) {
            throw new AXLClientException(String.format("AXL %s failed: %s", request, response.getFault().getFaultString()));
        }
        return response;
    }
}
