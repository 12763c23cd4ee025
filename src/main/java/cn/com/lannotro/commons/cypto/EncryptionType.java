/*
 * Hash algorithms used by EncryptionUtil, each tagged with the lowercase name stored in password
 * strings; getEncryptionType maps it back case-sensitively, or returns null.
 */
package cn.com.lannotro.commons.cypto;

/**
 * 加密类型定义
 * 
 */
public enum EncryptionType
{
	SHA1("sha1"), MD5("md5");
	private String type;

	private EncryptionType(String type)
	{
		this.type = type;
	}

	public static EncryptionType getEncryptionType(String type)
	{
		for (EncryptionType encryptionType : EncryptionType.values())
		{
			if (encryptionType.type.equals(type))
				return encryptionType;
		}
		return null;
	}

	public String getValue()
	{
		return type;
	}
}
