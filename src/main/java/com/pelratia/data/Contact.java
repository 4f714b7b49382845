/*
 * Holds one contact's id, name, number, email and priority as strings. Identity rests on the id
 * alone: equals and hashCode both read only contact_ID, so hashed collections and list lookups
 * treat records sharing an id as one record.
 */
package com.pelratia.data;

/**
 * One favourite contact as the widget keeps it. Two contacts are equal when they have the same
 * contact id, whatever number, email or priority each holds.
 */
public class Contact {

	private String contact_ID;
	private String name;
	private String number;
	private String emailID;
	private String priority;

	public String getContact_ID() {
		return contact_ID;
	}

	public void setContact_ID(String contact_ID) {
		this.contact_ID = contact_ID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getEmailID() {
		return emailID;
	}

	public void setEmailID(String emailID) {
		this.emailID = emailID;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Contact)) {
			return false;
		}
		String otherID = ((Contact) o).contact_ID;
		// A null id equals only another null id, so two freshly built Contact objects compare
		// equal.
		return contact_ID == null ? otherID == null : contact_ID.equals(otherID);
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, which keeps hashCode consistent with equals for id-less contacts.
		return contact_ID == null ? 0 : contact_ID.hashCode();
	}

	@Override
	public String toString() {
		return "Contact[id=" + contact_ID + ", name=" + name + ", number=" + number + ", email="
				+ emailID + ", priority=" + priority + "]";
	}
}
