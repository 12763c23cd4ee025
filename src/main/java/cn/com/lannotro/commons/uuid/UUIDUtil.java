/*
 * Builds random identifiers by hashing fresh UUIDs with the SHA512 encoder type through
 * HashEncoder. createToken mixes a caller value, a UUID and a random number before hashing.
 */
package cn.com.lannotro.commons.uuid;

import cn.com.lannotro.commons.encoder.EncoderType;
import cn.com.lannotro.commons.encoder.HashEncoder;

import java.util.Random;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

public class UUIDUtil {

    public static String getUUID() {
        String uuid = UUID.randomUUID().toString().replace("-", "");
        return HashEncoder.encode(uuid, EncoderType.SHA512);
    }

    public static String createToken(String value) {
        // Null or empty input returns null without hashing.
        if (StringUtils.isEmpty(value)) {
            return null;
        }

        String uuid = UUID.randomUUID().toString().replace("-", "");
        // nextInt(10000) adds 0 to 9999, so the hashed text is the value, then 32 hex characters,
        // then one to four digits.
        String random = String.valueOf(new Random().nextInt(10000));
        StringBuilder originalTokeBuilder = new StringBuilder(value);
        originalTokeBuilder.append(uuid).append(random);
        String originalToke = originalTokeBuilder.toString();
        return HashEncoder.encode(originalToke.getBytes(), EncoderType.SHA512);
    }
}
