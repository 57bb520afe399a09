/*
 * Holds the user's yes/no answers for the EULA, the privacy policy and marketing emails as one
 * shared database document. The quoted property names are the JSON keys, and keys this class does
 * not declare are ignored when a stored document is read. Every instance gets the same type and an
 * id derived from the sync URL, so all instances made under one sync URL address the same stored
 * document.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.homesmartcompanion.couch.CouchManager;
import pt.fraunhofer.homesmartcompanion.couch.IAgreementsDocument;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchDocument;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AgreementsDocument extends ScCouchDocument implements IAgreementsDocument {

	/**
	 * Defaults to false, so a stored document without this key reads as not accepted.
	 */
	@JsonProperty("EULA Acceptance")
	private boolean eulaAccepted = false;

	@JsonProperty("Privacy Policy Acceptance")
	private boolean policyAccepted = false;

	@JsonProperty("Marketing Emails Acceptance")
	private boolean marketingAccepted = false;

	public AgreementsDocument() {
		setType(DatabaseModelType.AGREEMENTS.getType());
		// The id is computed at construction from the sync URL current at that moment, so
		// CouchManager must already be reachable whenever an instance is made.
		setId(buildDocumentId());
		setAndroidId(null);
		setShared(true);
	}

	// Document id is the type name (spaces replaced by underscores) followed by the sync URL.
	private static String buildDocumentId(){
		String agreements = DatabaseModelType.AGREEMENTS.getType().replace(" ", "_");
		return agreements + "_" + CouchManager.getInstance().getSyncUrl();
	}

	@Override
	public boolean isEulaAccepted() {
		return eulaAccepted;
	}

	@Override
	public boolean isPolicyAccepted() {
		return policyAccepted;
	}

	@Override
	public boolean isMarketingAccepted() {
		return marketingAccepted;
	}

	@Override
	public void setMarketingAccepted(boolean marketingAccepted) {
		this.marketingAccepted = marketingAccepted;
	}

	@Override
	public void setEulaAccepted(boolean eulaAccepted) {
		this.eulaAccepted = eulaAccepted;
	}

	@Override
	public void setPolicyAccepted(boolean policyAccepted) {
		this.policyAccepted = policyAccepted;
	}
}
