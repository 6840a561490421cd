/*
 * Serializable holder for one country row, filled field by field through setters; equality and
 * hashing rest on code, name and continent only.
 */
package se.welriro.data;

import java.io.Serializable;

public class Country implements Serializable {

	private static final long serialVersionUID = 2323492733670882720L;

	private long id;
	private String code;
	private String name;
	private String continent;
	/**
	 * Set from the favorite column, where the cursor reader treats any stored value above zero as
	 * true.
	 */
	private boolean favorite;

	/**
	 * id and favorite are not compared, so two rows with equal code, continent and name are equal
	 * even with different ids; a null field matches only another null.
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
		final Country other = (Country) obj;
		if (code == null) {
			if (other.code != null) {
				return false;
			}
		} else if (!code.equals(other.code)) {
			return false;
		}
		if (continent == null) {
			if (other.continent != null) {
				return false;
			}
		} else if (!continent.equals(other.continent)) {
			return false;
		}
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		return true;
	}

	public String getCode() {
		return code;
	}

	public String getContinent() {
		return continent;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Uses the same three fields as equals, so equal objects hash alike; a null field adds 0, e.g.
	 * all three null gives 31*(31*(31*1+0)+0)+0 = 29791.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (code == null ? 0 : code.hashCode());
		result = prime * result + (continent == null ? 0 : continent.hashCode());
		result = prime * result + (name == null ? 0 : name.hashCode());
		return result;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setCode(final String code) {
		this.code = code;
	}

	public void setContinent(final String continent) {
		this.continent = continent;
	}

	public void setFavorite(final boolean favorite) {
		this.favorite = favorite;
	}

	public void setId(final long id) {
		this.id = id;
	}

	public void setName(final String name) {
		this.name = name;
	}

}
