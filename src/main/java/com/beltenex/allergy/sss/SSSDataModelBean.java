/*
 * Holds one queued sync event: the persona, owner, modifier, source and client ids, the event id,
 * operation type, timestamp and the event's full JSON text. Every field starts as an empty string,
 * and each getter turns a null stored by its setter into "" before returning it, so readers never
 * get null. Setters store values as given.
 */
package com.beltenex.allergy.sss;

public class SSSDataModelBean {

	private String personaId = "";
	private String ownerId = "";
	private String modifierId = "";
	private String sourceId = "";
	private String clientId = "";
	private String operationType = "";
	private String eventId = "";
	private String timeStamp = "";
	/**
	 * The upload path stores the whole event map serialized as JSON here, so ClientId, EventId and
	 * OperationType appear both in this text and in their own fields.
	 */
	private String jsonData = "";

	public SSSDataModelBean() {
	}

	public String getPersonaId() {
		if (personaId == null) {
			personaId = "";
		}
		return personaId;
	}

	public void setPersonaId(String personaId) {
		this.personaId = personaId;
	}

	public String getOwnerId() {
		if (ownerId == null) {
			ownerId = "";
		}
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getModifierId() {
		if (modifierId == null) {
			modifierId = "";
		}
		return modifierId;
	}

	public void setModifierId(String modifierId) {
		this.modifierId = modifierId;
	}

	public String getSourceId() {
		if (sourceId == null) {
			sourceId = "";
		}
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getClientId() {
		if (clientId == null) {
			clientId = "";
		}
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getOperationType() {
		if (operationType == null) {
			operationType = "";
		}
		return operationType;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	public String getEventId() {
		if (eventId == null) {
			eventId = "";
		}
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getTimeStamp() {
		if (timeStamp == null) {
			timeStamp = "";
		}
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getJsonData() {
		if (jsonData == null) {
			jsonData = "";
		}
		return jsonData;
	}

	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}
}
