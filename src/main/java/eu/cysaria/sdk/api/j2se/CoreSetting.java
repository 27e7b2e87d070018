/*
 * Holds the core stack's configuration. Each change to gateway, pseudonym, certificate,
 * certificate list or privacy fires EVENT_SETTING_CHANGED, with the matching DATA_* name as event
 * data; CoreService's listener matches that name with equals. The storage location and the stream
 * graph paths and URI fire nothing, and CoreService reads them only at construction.
 */
package eu.cysaria.sdk.api.j2se;

import eu.cysaria.data.user.Pseudonym;

import info.dalmeto.base.security.AbstractCertificate;
import info.dalmeto.base.system.event.IListener;
import info.dalmeto.base.system.event.ListenerBundle;

import java.util.LinkedList;
import java.util.List;

/** Container for basic settings for the CYSARIA core stack. */
public class CoreSetting {

	/**
	 * The only event type fired here; a listener registered for it receives every announced
	 * change.
	 */
	public static final int EVENT_SETTING_CHANGED = 1;
	
	public static final String DATA_GATEWAY_ADDRESS = "DATA_GATEWAY_ADDRESS";
	public static final String DATA_GATEWAY_PORT = "DATA_GATEWAY_PORT";
	public static final String DATA_PSEUDONYM = "DATA_PSEUDONYM";
	public static final String DATA_CERTIFICATE = "DATA_CERTIFICATE";
	public static final String DATA_CERTIFICATES = "DATA_CERTIFICATES";
	public static final String DATA_PRIVACY = "DATA_PRIVACY";
	
	/**
	 * Public, and getGatewayAddress returns this same array, so assigning the field or editing the
	 * array changes the address without an event; only the setter notifies.
	 */
	public byte[] gatewayAddress = new byte[] {(byte) 0xCB, (byte) 0x00, (byte) 0x71, (byte) 0x5};
	/**
	 * The default port is 20002. Because it is a short, ports above 32767 only fit as their
	 * wrapped negative value.
	 */
	public short gatewayPort = (short) 20002;
	
	private ListenerBundle listeners = new ListenerBundle(this);
	
	private Pseudonym pseudonym;
	private AbstractCertificate certificate;
	/**
	 * getCertificates returns this live list, so adding to it directly skips the DATA_CERTIFICATES
	 * event.
	 */
	private List<AbstractCertificate> certificates = new LinkedList<AbstractCertificate>();
	private String dataLocation = ".";
	
	/**
	 * CoreService reads this only at construction, to pick the privacy manager.
	 */
	private boolean enablePrivacy = false;
	
	public void addListener(int type, IListener listener) {
		this.listeners.addListener(type, listener);
	}
	
	public boolean removeListener(int type, IListener listener) {
		return this.listeners.removeListener(type, listener);
	}
	
	/**
	 * The event data is the key name; for example, setPseudonym fires with DATA_PSEUDONYM.
	 */
	private void fireChangedEvent(String data) {
		this.listeners.fireEvent(CoreSetting.EVENT_SETTING_CHANGED, data);
	}
	
	public void setGatewayAddress(byte[] gatewayAddress) {
		this.gatewayAddress = gatewayAddress;
		this.fireChangedEvent(CoreSetting.DATA_GATEWAY_ADDRESS);
	}
	

	public boolean isEnablePrivacy() {
		return enablePrivacy;
	}

	public void setEnablePrivacy(boolean enablePrivacy) {
		this.enablePrivacy = enablePrivacy;
		this.fireChangedEvent(CoreSetting.DATA_PRIVACY);
	}

	public byte[] getGatewayAddress() {
		return gatewayAddress;
	}
	
	public void setGatewayPort(short port) {
		this.gatewayPort = port;
		this.fireChangedEvent(CoreSetting.DATA_GATEWAY_PORT);
	}
	
	public short getGatewayPort() {
		return this.gatewayPort;
	}

	public Pseudonym getPseudonym() {
		return pseudonym;
	}

	public void setPseudonym(Pseudonym pseudonym) {
		this.pseudonym = pseudonym;
		this.fireChangedEvent(CoreSetting.DATA_PSEUDONYM);
	}
	
	public void setCertificate(AbstractCertificate certificate) {
		this.certificate = certificate;
		this.fireChangedEvent(CoreSetting.DATA_CERTIFICATE);
	}
	
	public AbstractCertificate getCertificate() {
		return this.certificate;
	}
	
	public void addCertificate(AbstractCertificate certificate) {
		this.certificates.add(certificate);
		this.fireChangedEvent(CoreSetting.DATA_CERTIFICATES);
	}
	
	public List<AbstractCertificate> getCertificates() {
		return this.certificates;
	}
	
	public void setStorageDataLocation(String location) {
		this.dataLocation = location;
	}

	public String getStorageDataLocation() {
		return dataLocation;
	}
	
	/**
	 * Together with namedGraphLoc and namedGraphUri, these stay null until set; CoreService passes
	 * them to loadStaticData once, at construction.
	 */
	String defaultGraphLoc = null;
	public void setDefaultGraphLoc4Stream(String path) {
		this.defaultGraphLoc = path;
	}
	
	public String  getDefaultGraphLoc4Stream() {
		return this.defaultGraphLoc;
	}
	
	String namedGraphLoc = null;
	public void setNamedGraphLoc4Stream(String path) {
		this.namedGraphLoc = path;
	}
	
	public String getNamedGraphLoc4Stream() {
		return this.namedGraphLoc;
	}
	
	String namedGraphUri = null;
	public void setNamedGraphURI(String uri) {
		this.namedGraphUri = uri;
	}
	
	public String getNamedGraphURI() {
		return this.namedGraphUri;
	}
	
}
