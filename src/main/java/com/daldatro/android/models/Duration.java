/*
 * Gson-mapped pricing option holding a price, time period, tax, discount, total and currency,
 * which callers read only through getters.
 */
package com.daldatro.android.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Duration implements Serializable{
	@SerializedName("ID")
	private int id;
	@SerializedName("Price")
	private double price;
	@SerializedName("TimePeriod")
	private int timePeriod;
	/**
	 * Tax and discount arrive as strings, unlike price and total, so any arithmetic on them has to
	 * parse them first.
	 */
	@SerializedName("Tax")
	private String tax;
	@SerializedName("Discount")
	private String discount;
	@SerializedName("Total")
	private double total;
	@SerializedName("Currency")
	private String currency;
	
	/**
	 * Gson fills the fields from JSON; this empty constructor leaves every field at its default
	 * until then.
	 */
	public Duration() { }

	public int getId() {
		return id;
	}

	public double getPrice() {
		return price;
	}

	public int getTimePeriod() {
		return timePeriod;
	}

	public String getTax() {
		return tax;
	}

	public String getDiscount() {
		return discount;
	}

	public double getTotal() {
		return total;
	}

	public String getCurrency() {
		return currency;
	}

	@Override
	public String toString() {
		return "Duration{" +
				"id=" + id +
				", price=" + price +
				", timePeriod=" + timePeriod +
				", currency=" + currency +
				", tax='" + tax + '\'' +
				", discount='" + discount + '\'' +
				", total=" + total +
				'}';
	}
}
