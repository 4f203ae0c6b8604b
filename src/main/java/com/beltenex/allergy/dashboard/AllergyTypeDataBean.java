/*
 * Holds one allergy type's id, level name, level value and type name, and compares two instances
 * by all four fields.
 */
package com.beltenex.allergy.dashboard;

/**
 * Bean for the allergy type details.
 */
public class AllergyTypeDataBean{

	private int allergyIDType;
    /**
     * Names start empty rather than null, but the setters accept null, which equals and hashCode
     * both handle.
     */
    private String allergyLevelName = "";
    private int allergyLevelValue;
    private String allergyTypeName = "";
	public int getAllergyIDType() {
		return this.allergyIDType;
	}

	public void setAllergyIDType(int pid) {
		this.allergyIDType = pid;
	}
	
	public int getAllergyLevelValue() {
		return this.allergyLevelValue;
	}

	public void setAllergyLevelValue(int allergytype) {
		this.allergyLevelValue = allergytype;
	}
	
	public String getAllergyTypeName() {
		return this.allergyTypeName;
	}

	public void setAllergyTypeName(String pallergytypename) {
		this.allergyTypeName = pallergytypename;
	}

	public String getAllergyLevelName() {
		return this.allergyLevelName;
	}

	public void setAllergyLevelName(String pallergylevelname) {
		this.allergyLevelName = pallergylevelname;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Combines the fields with multiplier 31 in the same order equals checks them, so equal
		// beans give equal hashes; a null name adds 0.
		result = prime * result + allergyIDType;
		result = prime * result
				+ ((allergyLevelName == null) ? 0 : allergyLevelName.hashCode());
		result = prime * result + allergyLevelValue;
		result = prime * result
				+ ((allergyTypeName == null) ? 0 : allergyTypeName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Needs an exact class match, so a subclass instance never equals a plain bean.
		if (getClass() != obj.getClass())
			return false;
		AllergyTypeDataBean other = (AllergyTypeDataBean) obj;
		if (allergyIDType != other.allergyIDType)
			return false;
		// Two null names count as equal; a null and a non-null name do not.
		if (allergyLevelName == null) {
			if (other.allergyLevelName != null)
				return false;
		} else if (!allergyLevelName.equals(other.allergyLevelName))
			return false;
		if (allergyLevelValue != other.allergyLevelValue)
			return false;
		if (allergyTypeName == null) {
			if (other.allergyTypeName != null)
				return false;
		} else if (!allergyTypeName.equals(other.allergyTypeName))
			return false;
		return true;
	}
	
}
