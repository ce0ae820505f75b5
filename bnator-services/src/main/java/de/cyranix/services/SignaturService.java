/*
 * Verifies ECDSA signatures against one built-in public key on a prime-field curve, and computes
 * Base64 SHA-1 digests. A lazily created singleton builds the key once in its constructor, so
 * callers go through getInstance before calling checkSignature or getDigest.
 */
package de.cyranix.services;

import java.math.BigInteger;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.util.encoders.Base64;

public class SignaturService
{
    private static SignaturService instance = null;

    /**
     * Static, so the key built by the first instance's constructor is the one every checkSignature
     * call verifies against.
     */
    private static ECPublicKeyParameters pubKey;

    public static SignaturService getInstance()
    {
        if (instance == null) {
            instance = new SignaturService();
        }
        return instance;
    }

    private SignaturService()
    {
        super();
        reconstructPublicKey();
    }

    private void reconstructPublicKey()
    {
        // Prime field curve parameters and public point, Base64 encoded
        // @formatter:off
    	String key_q = "AP////////////////////7//////////w==";
    	String key_a = "AP////////////////////7//////////A==";
    	String key_b = "ZCEFGeWcgOcPp+mrciQwSf643uzBRrmx";
    	String key_n = "AP///////////////5ne+DYUa8mxtNIoMQ==";
    	String key_G = "AxiNqA6wMJD2fL8g60OhiAD0/wr9gv8QEg==";
    	String key_QQ = "AgCc1Np2qEyH+yZLFNgvzQ37yw/YlRTxaC4=";
        // @formatter:on
    	
    	BigInteger q = new BigInteger(Base64.decode(key_q));
    	BigInteger a = new BigInteger(Base64.decode(key_a));
    	BigInteger b = new BigInteger(Base64.decode(key_b));
    	BigInteger n = new BigInteger(Base64.decode(key_n));

    	byte[] G = Base64.decode(key_G);
    	byte[] QQ = Base64.decode(key_QQ);

        ECCurve.Fp curve = new ECCurve.Fp(q, a, b);

        // The base point G is decoded on the same curve, and n is its order.
        ECDomainParameters ECDomPara = new ECDomainParameters(curve,
                curve.decodePoint(G), n);

        pubKey = new ECPublicKeyParameters(curve.decodePoint(QQ), ECDomPara);
    }

    /**
     * r and s arrive as Base64 big-endian integers. The signature is checked over the raw bytes of
     * the digest string itself, so the signer must have signed that same string.
     */
    public boolean checkSignature(String digest, String sig_r, String sig_s)
    {
    	BigInteger r = new BigInteger(Base64.decode(sig_r));
    	BigInteger s = new BigInteger(Base64.decode(sig_s));

    	ECDSASigner signer = new ECDSASigner();

        signer.init(false, pubKey);
        boolean result = signer.verifySignature(digest.getBytes(), r, s);
        return result;
    }

    public String getDigest(String mesg)
    {
        SHA1Digest digEng = new SHA1Digest();
    	byte[] mesgBytes = mesg.getBytes();
        digEng.update(mesgBytes, 0, mesgBytes.length);

        byte[] digest = new byte[digEng.getDigestSize()];

        digEng.doFinal(digest, 0);
        return new String(Base64.encode(digest));
    }
}
