package com.microchip.mplab.lib.scripting;

import com.microchip.mplab.libs.scripting.runner.BasicScriptRunner;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.zip.CRC32;

import org.python.core.PyByteArray;

/**
 *
 * ScriptPrimitives insertPrimitives inserts the
 * necessary primitive objects into the ScriptEngine.
 * These primitives allow debugger and device access.
 */
public class ScriptPrimitives {
    
    /**
     * The Utils class consists of one-off functions.
     */
    public class Utils {

        /**
         * Created lazily by sha256_reset and then reused; sha256_update and sha256_compute assume
         * reset has been called first, otherwise md is still null.
         */
        private MessageDigest md = null;

        /**
         * Checksums only bytes [ofs, ofs+size) of the Python array; a size of zero gives the CRC
         * of no data, which is 0.
         */
        public long crc32 (PyByteArray pa, int ofs, int size) {
            CRC32 crc = new CRC32();
            byte[] ba = new byte[size];
            // The range is copied out because CRC32.update needs a Java byte array.
            pa.getBuffer(0).copyTo(ofs, ba, 0, size);
            crc.update(ba);
            return crc.getValue();
        }

        /* to use Sha256, use the following sequence:
         * sha256_reset, sha256_update (call n times), sha256_compute.
         * You can restart using "reset"; "compute" also resets the digest.
         */
        public boolean sha256_reset() {
            // getInstance runs only once per Utils; after that each reset just clears the existing
            // digest.
            if (md == null) {
                try {
                    md = MessageDigest.getInstance("SHA-256");
                } catch (NoSuchAlgorithmException ex) {
                    // A false result tells the script that SHA-256 is unavailable, and md stays
                    // null.
                    return false;
                }
            }
            md.reset();
            return true;
        }

        public void sha256_update(PyByteArray pa, int ofs, int size) {
            byte ba[] = new byte[size];
            pa.getBuffer(0).copyTo(ofs, ba, 0, size);
            md.update(ba);
        }

        public void sha256_compute(PyByteArray psha, int ofs) {
            // Writes 32 bytes at ofs in psha, so psha must hold at least ofs+32 bytes. Because
            // digest resets md, a new hash can begin with update and no reset.
            byte sha[] = md.digest(); // digest calls automatically reset
            psha.getBuffer(1).copyFrom(sha, 0, ofs, 32);
        }

        // signAlg parameter e.g. "SHA256withRSA"
        public PyByteArray computeSignatureFromHash(PyByteArray pa, String signAlg, PrivateKey privateKey,
            PublicKey publicKey) throws Exception {
            // Passes straight through to computeSignature, so the input is signed exactly as
            // given.
            return computeSignature(pa, signAlg, privateKey, publicKey);
        }

        /**
         * Signs the input data and verifies the result if the public key is provided.
        */
        public PyByteArray computeSignature(PyByteArray pa, String signAlg, PrivateKey privateKey,
                PublicKey publicKey) throws Exception {
            // The whole Python array is signed, not a slice of it.
            byte ba[] = new byte[pa.__len__()];
            pa.getBuffer(0).copyTo(0, ba, 0, ba.length);

            Signature privateSignature = Signature.getInstance(signAlg);
            privateSignature.initSign(privateKey);
            privateSignature.update(ba);

            byte[] signature = privateSignature.sign();

            // Verify the signature if the public key is provided
            if (publicKey != null) {
                Signature publicSignature = Signature.getInstance(signAlg);
                publicSignature.initVerify(publicKey);
                publicSignature.update(ba);
                boolean doesSignatureVerify = publicSignature.verify(signature);
                if (!doesSignatureVerify) {
                    throw new RuntimeException("Signature did not verify with the provided public key");
                }
            }

            // The array is sized from the signature itself, so variable-length encodings such as
            // DER ECDSA come back intact.
            PyByteArray pb = new PyByteArray(signature.length);
            pb.getBuffer(1).copyFrom(signature, 0, 0, signature.length);
            return pb;
        }

        public boolean verifySignature(
                PyByteArray pa, PyByteArray psign, String signAlg, PublicKey publicKey) throws Exception {
            byte ba[] = new byte[pa.__len__()];
            pa.getBuffer(0).copyTo(0, ba, 0, ba.length);

            byte sign[] = new byte[psign.__len__()];
            psign.getBuffer(0).copyTo(0, sign, 0, sign.length);

            Signature publicSignature = Signature.getInstance(signAlg);
            publicSignature.initVerify(publicKey);
            publicSignature.update(ba);

            // Returns false when the signature does not match; a malformed signature may throw
            // instead.
            return publicSignature.verify(sign);
        }

        /**
         * Returns the value as an unsigned big-endian array of exactly 32 bytes.
         */
        private byte[] toUnsigned32(BigInteger value) {
            // toByteArray is two's complement, so a 32-byte value with the top bit set comes back
            // as 33 bytes with a leading 0. Taking the last 32 drops that byte, and shorter values
            // are left-padded with zeros. For example, 0x01 becomes 31 zero bytes followed by 01.
            byte raw[] = value.toByteArray();
            byte out[] = new byte[32];
            int len = Math.min(raw.length, 32);
            System.arraycopy(raw, raw.length - len, out, 32 - len, len);
            return out;
        }

        /**
         * Returns the EC point of key.
         * Used as a script call.
        */
        public PyByteArray getECPoint(Key key) {
            if (! (key instanceof ECPublicKey)) {
                return null;
            }
            BigInteger x = ((ECPublicKey) key).getW().getAffineX();
            BigInteger y = ((ECPublicKey) key).getW().getAffineY();
            byte xba[] = toUnsigned32(x);
            byte yba[] = toUnsigned32(y);
            // Uncompressed point layout: 0x04, then X in bytes 1..32, then Y in bytes 33..64, 65
            // bytes in all. Only 32-byte coordinates fit this layout.
            PyByteArray pb = new PyByteArray(65);
            pb.getBuffer(1).copyFrom(xba, 0, 1, 32);
            // X has already been copied, so xba can be reused to hold the single 0x04 prefix byte.
            xba[0] = 4;
            pb.getBuffer(1).copyFrom(xba, 0, 0, 1);
            pb.getBuffer(1).copyFrom(yba, 0, 33, 32);
            return pb;
        }

        /**
         * Returns a KeyPairGenerator to use in supported algs.
         * Used as a script call.
        */
        public KeyPairGenerator getKeyPair(String alg) throws NoSuchAlgorithmException {
            return KeyPairGenerator.getInstance(alg);
        }
        
        /**
         * Returns a base64 decoder.
         * Used as a script call.
        */
        public java.util.Base64.Decoder getBase64Decoder() {
            return Base64.getDecoder();
        }

        /**
         * Returns a base64 encoder.
         * Used as a script call.
        */
        public java.util.Base64.Encoder getBase64Encoder() {
            return Base64.getEncoder();
        }

        /**
         * Returns a KeyFactory to use in supported algs.
         * Used as a script call.
        */
        public KeyFactory getKeyFactory(String alg) throws NoSuchAlgorithmException {
            return KeyFactory.getInstance(alg);
        }

        /**
         * Returns a X509EncodedKeySpec using the encoded public key.
         * Used as a script call.
        */
        public X509EncodedKeySpec getX509EncodedKeySpec(byte[] b) {
            return new X509EncodedKeySpec(b);
        }

        /**
         * Returns a PublicKey using the string encoded key.
         * Used as a script call.
        */
        public PublicKey readPublicKey(String alg, String fn) throws Exception {
            File f = new File(fn);
            
            String key = new String(Files.readAllBytes(f.toPath()), java.nio.charset.Charset.defaultCharset());

            // Removes the PEM armor lines; the label text between BEGIN/END and KEY can be
            // anything.
            String publicKeyPEM = key.replaceAll("-----(BEGIN|END) .* KEY-----", "");     
            publicKeyPEM = publicKeyPEM.replaceAll("\r", ""); // windows cr
            // After the line breaks are removed only base64 remains; any other whitespace would
            // make decode throw.
            publicKeyPEM = publicKeyPEM.replaceAll("\n", ""); // linux newline
                    
            // Base64 decoding
            byte[] encoded = getBase64Decoder().decode(publicKeyPEM);

            KeyFactory keyFactory = KeyFactory.getInstance(alg);
            // Public keys are expected in X.509 SubjectPublicKeyInfo encoding.
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encoded);
            return keyFactory.generatePublic(keySpec);
        }

        /**
         * Returns a PrivateKey using the string encoded key.
         * Used as a script call.
        */
        public PrivateKey readPrivateKey(String alg, String fn) throws Exception {
            File f = new File(fn);

            String key = new String(Files.readAllBytes(f.toPath()), java.nio.charset.Charset.defaultCharset());

            String privateKeyPEM = key.replaceAll("-----(BEGIN|END) .* KEY-----", "");
            privateKeyPEM = privateKeyPEM.replaceAll("\r", ""); // windows cr
            privateKeyPEM = privateKeyPEM.replaceAll("\n", ""); // linux newline

            // Base64 decoding
            byte[] encoded = getBase64Decoder().decode(privateKeyPEM);
        
            KeyFactory keyFactory = KeyFactory.getInstance(alg);
            // Private keys must be in PKCS#8 encoding, so a traditional "BEGIN RSA PRIVATE KEY"
            // body will not parse here.
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(encoded);
            return keyFactory.generatePrivate(keySpec);
        }
    }
    
    /**
     * insertPrimitives inserts the necessary primitives into a
     * basic script runner, putting them as global values.
     *
     * @param runner The runner into which we insert primitives.
     */   
    public void insertPrimitives(BasicScriptRunner runner) {
        
        // names used in python scripts
        runner.put("utils", new Utils());
        // These names become Python globals; scripts refer to them as utils and atcab.
        runner.put("atcab", new CryptAuthLibIface(runner));
    }
    
}
