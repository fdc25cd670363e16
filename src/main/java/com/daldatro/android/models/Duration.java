package com.daldatro.android.models;

import com.google.a.a.c_2;

import java.io.Serializable;

/**
 * A JSON-mapped price option. Tax and discount arrive as strings, while price and total arrive as
 * doubles.
 */
public class Duration implements Serializable{
	@c_2(a = "ID")
	private int id;
	@c_2(a = "Price")
	private double price;
	@c_2(a = "TimePeriod")
	private int timePeriod;
	@c_2(a = "Tax")
	private String tax;
	@c_2(a = "Discount")
	private String discount;
	@c_2(a = "Total")
	private double total;
	@c_2(a = "Currency")
	private String currency;
	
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
