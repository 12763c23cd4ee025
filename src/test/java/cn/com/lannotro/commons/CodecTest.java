/*
 * Round-trip and known-value tests for the GZIP, RC4, salted-password, hash, Base64 and UUID
 * helpers. Each test feeds text with non-ASCII characters or a fixed input through a helper and
 * checks the result against the inverse helper or a digest or format fixed in the assertion. The
 * password and RC4 cases also check that wrong input is refused, and that a wrong key yields
 * different bytes. Only the JUnit temporary folder is shared: it is used for the file hashed in
 * the last test.
 */
package cn.com.lannotro.commons;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.lannotro.commons.compress.GZIPCompressor;
import cn.com.lannotro.commons.cypto.CryptoException;
import cn.com.lannotro.commons.cypto.EncryptionType;
import cn.com.lannotro.commons.cypto.EncryptionUtil;
import cn.com.lannotro.commons.cypto.RC4Crypter;
import cn.com.lannotro.commons.encoder.Base64Encoder;
import cn.com.lannotro.commons.encoder.EncoderType;
import cn.com.lannotro.commons.encoder.HashEncoder;
import cn.com.lannotro.commons.uuid.UUIDUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** GZIP, RC4 and salted password hashing, hashes, Base64 and UUID tokens. */
public class CodecTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void gzipRoundTrip() throws Exception {
        // 5000 repeated characters compress to far fewer bytes, and the leading "Zoë, 压缩" checks
        // that multibyte UTF-8 survives the trip.
        String text = "Zoë, 压缩 " + "x".repeat(5000);
        byte[] packed = GZIPCompressor.compressAsBytes(text, "UTF-8");
        assertTrue(packed.length < 200);
        // decompressAsBytes hands back a stream, so readAllBytes is needed before the text can be
        // compared.
        assertEquals(text, new String(GZIPCompressor.decompressAsBytes(packed).readAllBytes(), UTF_8));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream-to-stream variant writes the gzip data into out, which is then read back
        // through the stream form of decompressAsBytes.
        GZIPCompressor.compress(new ByteArrayInputStream(text.getBytes(UTF_8)), out);
        byte[] unpacked = GZIPCompressor.decompressAsBytes(new ByteArrayInputStream(out.toByteArray())).readAllBytes();
        assertEquals(text, new String(unpacked, UTF_8));
    }

    @Test(expected = IORuntimeException.class)
    public void gzipRejectsDataThatIsNotGzip() {
        // The bytes have no gzip header, so decompression fails and surfaces as the unchecked
        // IORuntimeException.
        GZIPCompressor.decompressAsBytes("plain".getBytes(UTF_8));
    }

    @Test
    public void rc4RoundTripOverSeveralBlocks() {
        // 2500 bytes covers the two 1024-byte ranges compared below, plus a 452-byte tail.
        byte[] plain = new byte[2500];
        Arrays.fill(plain, (byte) 'a');
        // false asks for a separate instance rather than the shared one tried at the end.
        RC4Crypter crypter = RC4Crypter.getInstance("secret", false);
        ByteArrayOutputStream sealed = new ByteArrayOutputStream();
        crypter.encrypt(new ByteArrayInputStream(plain), sealed);
        // RC4 is a stream cipher, so the sealed output has exactly as many bytes as the input.
        assertEquals(plain.length, sealed.size());
        assertFalse(Arrays.equals(plain, sealed.toByteArray()));
        // one key stream runs through the blocks: equal plain blocks give different cipher blocks
        assertFalse(Arrays.equals(Arrays.copyOfRange(sealed.toByteArray(), 0, 1024),
                Arrays.copyOfRange(sealed.toByteArray(), 1024, 2048)));

        ByteArrayOutputStream opened = new ByteArrayOutputStream();
        // A fresh instance with the same secret starts the same key stream again, and so undoes
        // the encryption.
        RC4Crypter.getInstance("secret", false).decrypt(new ByteArrayInputStream(sealed.toByteArray()), opened);
        assertArrayEquals(plain, opened.toByteArray());
        ByteArrayOutputStream wrongKey = new ByteArrayOutputStream();
        RC4Crypter.getInstance("other", false).decrypt(new ByteArrayInputStream(sealed.toByteArray()), wrongKey);
        assertFalse(Arrays.equals(plain, wrongKey.toByteArray()));
        // the shared instance takes the secret it is asked for
        RC4Crypter.getInstance("other", true);
        ByteArrayOutputStream shared = new ByteArrayOutputStream();
        RC4Crypter.getInstance("secret", true).decrypt(new ByteArrayInputStream(sealed.toByteArray()), shared);
        assertArrayEquals(plain, shared.toByteArray());
    }

    @Test
    public void saltedPasswordsCheckTheWholeUtf8Text() {
        String enc = EncryptionUtil.encryptPassword(EncryptionType.SHA1, "密码ab");
        // The stored form is algorithm$salt$digest: five hex salt characters, then 40 hex
        // characters for SHA-1.
        assertTrue(enc, enc.matches("sha1\\$[0-9a-f]{5}\\$[0-9a-f]{40}"));
        assertTrue(EncryptionUtil.checkEncPassword("密码ab", enc));
        assertFalse(EncryptionUtil.checkEncPassword("密码cd", enc));
        // A new salt is drawn on each call, so encoding the same password twice gives different
        // strings.
        assertNotEquals(enc, EncryptionUtil.encryptPassword(EncryptionType.SHA1, "密码ab"));

        String md5 = EncryptionUtil.encryptPassword(EncryptionType.MD5, "Zoë");
        assertTrue(md5, md5.matches("md5\\$[0-9a-f]{5}\\$[0-9a-f]{32}"));
        assertTrue(EncryptionUtil.checkEncPassword("Zoë", md5));
        assertFalse(EncryptionUtil.checkEncPassword("Zoe", md5));
        // A null password gives false instead of an exception.
        assertFalse(EncryptionUtil.checkEncPassword(null, md5));

        // These unsalted digests are fixed for non-ASCII input, so they pin the charset used to
        // turn the text into bytes.
        assertEquals("bf15be717ac1b080b4f1c456692825891ff5073d", EncryptionUtil.sha1Encrypt("é"));
        assertEquals("abbbf10e7e388f0ba6150cf6d5bd6a14", EncryptionUtil.md5Encrypt("密码ab"));
    }

    @Test(expected = CryptoException.class)
    public void storedPasswordOfUnknownAlgorithmIsRefused() {
        // The stored prefix names an algorithm the checker does not handle, so it throws
        // CryptoException instead of returning false.
        EncryptionUtil.checkEncPassword("pw", "sha256$abcde$0123");
    }

    @Test
    public void hashesBase64AndTokens() throws Exception {
        // The expected values are the standard MD5, SHA-256 and SHA-1 digests of "abc", whether it
        // is given as a String, as bytes or as a file.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashEncoder.encode("abc", EncoderType.MD5));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                HashEncoder.encode("abc".getBytes(UTF_8), EncoderType.SHA256));
        File file = tmp.newFile();
        Files.write(file.toPath(), "abc".getBytes(UTF_8));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", HashEncoder.encodeFile(file.getPath(), EncoderType.SHA1));

        // "Zoë" is 4 UTF-8 bytes (ë takes two), which gives two Base64 groups of 4 characters; the
        // last group holds one byte, hence the "==" padding.
        assertEquals("Wm/Dqw==", Base64Encoder.encodeAsString("Zoë"));
        assertEquals("Zoë", Base64Encoder.decodeAsString("Wm/Dqw=="));

        String uuid = UUIDUtil.getUUID();
        String token = UUIDUtil.createToken("user");
        // Both the UUID and the token come out as 128 lowercase hex characters.
        assertTrue(uuid.matches("[0-9a-f]{128}") && token.matches("[0-9a-f]{128}"));
        assertNotEquals(uuid, UUIDUtil.getUUID());
        assertNotEquals(token, UUIDUtil.createToken("user"));
        // An empty name gives null rather than a token.
        assertNull(UUIDUtil.createToken(""));
    }
}
