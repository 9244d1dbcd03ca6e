/*
 * Chooses the first spec in the list, starting at nextSpecIndex, that the TLS socket supports, and
 * narrows the socket's enabled protocols and cipher suites to that spec. Each call moves
 * nextSpecIndex past the chosen spec, so repeated calls on one selector try later specs in turn,
 * while hasFallbackSpec records whether another compatible spec remains. When isFallback is set,
 * TLS_FALLBACK_SCSV is added to the enabled suites.
 */
package net.melroro;

import sdk.callback.CipherSuites;
import sdk.callback.ConnectionSpec;
import sdk.callback.ConnectionSpecBuilder;
import sdk.callback.StringSuffixComparator;
import sdk.util.Util;

import java.net.UnknownServiceException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;

/**
 * 自适应选择 TLS 版本和加密套件 
 *
 */
public final class ConnectionSpecSelector {

	/**
	 * List order is preference order.
	 */
	public final List<ConnectionSpec> connectionSpecs;
	public int nextSpecIndex = 0;
	public boolean isFallback;
	public boolean hasFallbackSpec;

	public ConnectionSpecSelector(List<ConnectionSpec> connectionSpecs) {
		this.connectionSpecs = connectionSpecs;
	}

	/**
	 * With specs [A, B, C], index 0, A incompatible and B compatible: B is returned, nextSpecIndex
	 * becomes 2, and hasFallbackSpec is true if C is compatible.
	 */
	public final ConnectionSpec configureSocket(SSLSocket socket) throws UnknownServiceException {

		ConnectionSpec spec = null;
		int trySpecifIndex = this.nextSpecIndex;
		List connectionSpecs = this.connectionSpecs;

		int size = connectionSpecs.size();
		for (int i = trySpecifIndex; i < size; i++) {
			ConnectionSpec spec_temp = (ConnectionSpec) connectionSpecs.get(i);
			if (spec_temp.isCompatible(socket)) {
				trySpecifIndex = i + 1;
				this.nextSpecIndex = trySpecifIndex;
				spec = spec_temp;
				break;
			}
		}
		// When no spec from nextSpecIndex onward fits, the exception lists the specs and the
		// socket's enabled protocols.
		if (spec == null) {
			throw new UnknownServiceException("Unable to find acceptable protocols. isFallback=" + this.isFallback
					+ ", modes=" + connectionSpecs + ", supported protocols=" + Arrays.toString(socket.getEnabledProtocols()));
		}
		int nextSpecIndex = this.nextSpecIndex;
		boolean fallbackAvailable = false;
		int testSpecifyIndex;
		while (true) {
			if (nextSpecIndex >= connectionSpecs.size()) {
				break;
			}
			ConnectionSpec spec_temp = (ConnectionSpec) connectionSpecs.get(nextSpecIndex);
			if (spec_temp.isCompatible(socket)) {
				fallbackAvailable = true;
				break;
			}
			testSpecifyIndex = nextSpecIndex + 1;
			nextSpecIndex = testSpecifyIndex;
		}
		this.hasFallbackSpec = fallbackAvailable;
		boolean fallback = this.isFallback;
		String[] specifyCipherSuites = spec.cipherSuites;
		String[] cipherSuitesToEnable;
		// A null array on the spec keeps whatever the socket already enables; otherwise only the
		// suites in both lists are kept.
		if (specifyCipherSuites != null) {
			cipherSuitesToEnable = Util.intersect(CipherSuites.nameComparator,
					socket.getEnabledCipherSuites(), specifyCipherSuites);
		} else {
			cipherSuitesToEnable = socket.getEnabledCipherSuites();
		}
		String[] specifyProtocols = spec.protocols;
		String[] protocolsToEnable;
		if (specifyProtocols != null) {
			protocolsToEnable = Util.intersect(Util.naturalOrder,
					socket.getEnabledProtocols(), specifyProtocols);
		} else {
			protocolsToEnable = socket.getEnabledProtocols();
		}

		String[] supportedCipherSuites = socket.getSupportedCipherSuites();
		StringSuffixComparator stringSuffixComparator = CipherSuites.nameComparator;
		String fallbackScsv = "TLS_FALLBACK_SCSV";
		int length = supportedCipherSuites.length;
		// The variable is reused here to hold the index of the signalling suite among the
		// supported suites, or -1 when there is none.
		nextSpecIndex = -1;
		for (int i = 0; i < length; i++) {
			if (stringSuffixComparator.compare(supportedCipherSuites[i], fallbackScsv) == 0) {
				nextSpecIndex = i;
				break;
			}
		}
		// The suite is appended at the end, and only when it is supported and isFallback is set.
		if (fallback && nextSpecIndex != -1) {
			String fallbackSuite = supportedCipherSuites[nextSpecIndex];
			testSpecifyIndex = cipherSuitesToEnable.length;
			int length2 = testSpecifyIndex + 1;
			String[] withFallback = new String[length2];
			System.arraycopy(cipherSuitesToEnable, 0, withFallback, 0,
					cipherSuitesToEnable.length);
			withFallback[length2 - 1] = fallbackSuite;
			cipherSuitesToEnable = withFallback;
		}
		ConnectionSpecBuilder connectionSpecBuilder = new ConnectionSpecBuilder();
		connectionSpecBuilder.tls = spec.tls;
		specifyCipherSuites = spec.cipherSuites;
		connectionSpecBuilder.cipherSuites = specifyCipherSuites;
		specifyProtocols = spec.protocols;
		connectionSpecBuilder.protocols = specifyProtocols;
		boolean supportsExtensions = spec.supportsTlsExtensions;
		connectionSpecBuilder.supportsTlsExtensions = supportsExtensions;
		connectionSpecBuilder.setCipherSuites(cipherSuitesToEnable);
		connectionSpecBuilder.setProtocols(protocolsToEnable);
		// The built spec carries the narrowed arrays, and a null array leaves that socket setting
		// untouched.
		ConnectionSpec connectionSpec = new ConnectionSpec(connectionSpecBuilder);
		String[] protocolsToSet = connectionSpec.protocols;
		if (protocolsToSet != null) {
			socket.setEnabledProtocols(protocolsToSet);
		}
		String[] cipherSuitesToSet = connectionSpec.cipherSuites;
		if (cipherSuitesToSet != null) {
			socket.setEnabledCipherSuites(cipherSuitesToSet);
		}
		// The chosen spec from the list is returned, not the narrowed copy.
		return spec;
	}
}
