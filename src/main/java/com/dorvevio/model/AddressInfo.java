/*
 * Shipping address that can be serialized, so it can travel in an Intent or Bundle. All eight
 * fields are strings set only by deserialization, and there are no setters, so an edit means
 * sending a new address through the add or update calls.
 */
package com.dorvevio.model;

import java.io.Serializable;

/**
 * 收货地址（User/addressList）。
 */
public class AddressInfo implements Serializable {
	/**
	 * A fixed serial version keeps serialized copies readable while the field set stays the same.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String province;
	private String city;
	private String area;
	private String street;
	private String name;
	private String mobile;
	private String zipcode;

	public String getId() {
		return id;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getArea() {
		return area;
	}

	public String getStreet() {
		return street;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getZipcode() {
		return zipcode;
	}
}
