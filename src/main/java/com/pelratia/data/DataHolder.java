package com.pelratia.data;

/**
 * Carries the contact being added or tapped between the widget provider, ContactPicker, the
 * broadcast receiver and HelperActivity. It starts with an empty contact.
 */
public enum DataHolder {
	INSTANCE;

	private Contact contact = new Contact();

	public DataHolder getSingleton() {
		return this;
	}

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}
}
