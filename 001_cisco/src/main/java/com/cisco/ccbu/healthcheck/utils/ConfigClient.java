package com.cisco.ccbu.healthcheck.utils;

import com.google.common.base.Optional;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * Used to establish socket connection with Configuration Processor (CVD) to read configuration.
 */
public class ConfigClient implements AutoCloseable {

	private final String CCX_HOST_IPADDRESS = "127.0.0.1";
	private final int CVD_PROTOCOL_PORT = 1994;

	// Request type
	private final int FETCH_CONFIG = 701;
	private final int FETCH_CONFIG_SUCCESS_RESPONSE = 702;
	private final int FETCH_CONFIG_FAILURE_RESPONSE = 703;

	private Socket socket;
	private OutputStream out;
	private DataInputStream in;
	
	HealthCheckLogger log = HealthCheckLogger.getInstance(ConfigClient.class.getName());

	/**
	 * Creates connection to Configuration Processor
	 * 
	 * @throws IOException
	 */
	public ConfigClient() throws IOException {
		InetAddress ccxHost;
		ccxHost = InetAddress.getByName(CCX_HOST_IPADDRESS);

		// Connecting here means a refused connection surfaces as an IOException from the
		// constructor, before any fetch.
		socket = new Socket(ccxHost, CVD_PROTOCOL_PORT);
		out = socket.getOutputStream();
		in = new DataInputStream(socket.getInputStream());
	}

	@Override
	public void close() {
		try {
			if (in != null)
				in.close();
			if (out != null)
				out.close();
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			log.error("Exception while closing the socket", e);
		}
	}

	/**
	 * Fetches the configuration data from Configuration Processor based on the request type
	 * 
	 * @param configPayloadJson
	 *            Request data Strings
	 * @return configuration response data in String format
	 * @throws RuntimeException
	 */
	public Optional<String> fetchConfig(String configPayloadJson) throws RuntimeException {
		try {
			byte[] configByteData = configPayloadJson.getBytes();

			// Request frame: a 4-byte big-endian header holding 2 plus the payload length, the
			// 4-byte type 701, one byte of value 1, one length byte, then the payload; a 30-byte
			// payload gives a header of 32.
			out.write(ByteBuffer.allocate(4).putInt(1 + 1 + configByteData.length).array());
			out.write(ByteBuffer.allocate(4).putInt(FETCH_CONFIG).array());
			out.write(1);
			// OutputStream.write(int) sends only the low 8 bits, so this byte holds the payload
			// length modulo 256; 300 bytes is sent as 44.
			out.write(configByteData.length);
			out.write(configByteData);
			out.flush();

			return processResponse();
		} catch (IOException e) {
			log.error(String.format("Exception occurred while sending msg: %d to CVD", FETCH_CONFIG), e);
		}

		return Optional.absent();
	}

	/**
	 * Reply frame: a 4-byte length that is read only to advance the stream, a 4-byte type, then a
	 * body. A failure reply or unknown type raises a RuntimeException that fetchConfig does not
	 * catch; only read errors become an absent result.
	 */
	private Optional<String> processResponse() throws RuntimeException {
		try {
			byte[] msgLength = new byte[4];
			in.readFully(msgLength);

			byte[] msgTypeBytes = new byte[4];
			in.readFully(msgTypeBytes);

			int messageType = ByteBuffer.wrap(msgTypeBytes).getInt();
			switch (messageType) {
			case FETCH_CONFIG_SUCCESS_RESPONSE:
				return readResponse();
			case FETCH_CONFIG_FAILURE_RESPONSE:
				Optional<String> failureResponse = readResponse();
				throw new RuntimeException(failureResponse.isPresent() ? failureResponse.get() : "Exception while fetching Config");
			default:
				throw new RuntimeException(String.format("Invalid request type : %d", messageType));
			}
		} catch (IOException e) {
			log.error("Exception occurred while reading data sent from CVD", e);
		}

		return Optional.absent(); 
	}

	private Optional<String> readResponse() throws IOException {
		byte[] resLengthInBytes = new byte[4];
		in.readFully(resLengthInBytes);

		// The body has its own 4-byte big-endian length prefix and is decoded with the platform
		// default charset, then trimmed.
		int resLength = ByteBuffer.wrap(resLengthInBytes).getInt();
		byte[] responseInBytes = new byte[resLength];
		in.readFully(responseInBytes);
		String response = new String(responseInBytes);

		return Optional.of(response.trim());
	}
}
