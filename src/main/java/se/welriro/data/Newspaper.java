/*
 * Serializable holder for one newspaper entry, with fields that correspond to the columns of the
 * newspaper tables, filled through setters. Equality and hashing cover every field except orgId.
 */
package se.welriro.data;

import java.io.Serializable;

public class Newspaper implements Serializable {

	private static final long serialVersionUID = 2323492733670882720L;

	private long id;
	/**
	 * A boxed Long so it can hold null, like the org_id column, which defaults to null in
	 * newspaper_favorite.
	 */
	private Long orgId;
	private String country;
	private String usState;
	private String name;
	private String url;
	private String urlNonMobile;
	private String mobilizer;

	/**
	 * Compares id, country, name, url, urlNonMobile, mobilizer and usState; orgId is left out, so
	 * two entries differing only in orgId are equal. A null string matches only another null.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null) {
			return false;
		} else if (getClass() != obj.getClass()) {
			return false;
		}
		final Newspaper other = (Newspaper) obj;
		if (country == null) {
			if (other.country != null) {
				return false;
			}
		} else if (!country.equals(other.country)) {
			return false;
		}
		if (id != other.id) {
			return false;
		}
		if (mobilizer == null) {
			if (other.mobilizer != null) {
				return false;
			}
		} else if (!mobilizer.equals(other.mobilizer)) {
			return false;
		}
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		if (url == null) {
			if (other.url != null) {
				return false;
			}
		} else if (!url.equals(other.url)) {
			return false;
		}
		if (urlNonMobile == null) {
			if (other.urlNonMobile != null) {
				return false;
			}
		} else if (!urlNonMobile.equals(other.urlNonMobile)) {
			return false;
		}
		if (usState == null) {
			if (other.usState != null) {
				return false;
			}
		} else if (!usState.equals(other.usState)) {
			return false;
		}
		return true;
	}

	public String getCountry() {
		return country;
	}

	public long getId() {
		return id;
	}

	public String getMobilizer() {
		return mobilizer;
	}

	public String getName() {
		return name;
	}

	public Long getOrgId() {
		return orgId;
	}

	public String getUrl() {
		return url;
	}

	public String getUrlNonMobile() {
		return urlNonMobile;
	}

	public String getUsState() {
		return usState;
	}

	/**
	 * Hashes the same seven fields as equals, so orgId never affects the hash and equal objects
	 * always hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (country == null ? 0 : country.hashCode());
		// The long id is folded to an int by XOR of its high and low halves: id 1 gives 1, and id
		// 4294967297 (2^32 + 1) gives 1 XOR 1 = 0 in the low bits.
		result = prime * result + (int) (id ^ id >>> 32);
		result = prime * result + (mobilizer == null ? 0 : mobilizer.hashCode());
		result = prime * result + (name == null ? 0 : name.hashCode());
		result = prime * result + (url == null ? 0 : url.hashCode());
		result = prime * result + (urlNonMobile == null ? 0 : urlNonMobile.hashCode());
		result = prime * result + (usState == null ? 0 : usState.hashCode());
		return result;
	}

	public void setCountry(final String country) {
		this.country = country;
	}

	public void setId(final long id) {
		this.id = id;
	}

	public void setMobilizer(final String mobilizer) {
		this.mobilizer = mobilizer;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setOrgId(final Long orgId) {
		this.orgId = orgId;
	}

	public void setUrl(final String url) {
		this.url = url;
	}

	public void setUrlNonMobile(final String urlNonMobile) {
		this.urlNonMobile = urlNonMobile;
	}

	public void setUsState(final String usState) {
		this.usState = usState;
	}
}
