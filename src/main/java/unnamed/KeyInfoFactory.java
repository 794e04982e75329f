/*
 * Turns a key-parameter object into a KeyInfo, an algorithm identifier paired with a key body.
 * createKeyInfo tests the object's run-time class against a fixed chain of ListConsumer subtypes,
 * and the first match wins. Most branches look the params' type up in a per-kind AlgorithmIds
 * table and take the key bytes from the params' data, passed raw, concatenated, prefixed, or
 * wrapped in OctetBuffer or DerBuffer. A few branches build the identifier from a fixed OID
 * constant instead, sometimes with a spec object. createDefaultParams is separate and just returns
 * a ScaleParams of (1, 1).
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class KeyInfoFactory {
   /**
    * A null argument matches no instanceof test and falls through to the unrecognised-parameters
    * branch at the end.
    */
   public static KeyInfo createKeyInfo(ListConsumer params) throws IOException{
    // Stays null in the unrecognised branch and is what gets returned if ThrowHelper.throwIo
    // returns; the seed branches return null directly on failure.
    KeyInfo keyInfo = null;
    if(params instanceof SimpleKeyParams){
      SimpleKeyParams simpleParams = (SimpleKeyParams)params;
      // Algorithm chosen from the params' type; body is the data converted to bytes as is.
      AlgorithmId algorithmId = AlgorithmIds.algorithmIdForSimpleKey(simpleParams.type);
      byte[] bytes = ByteUtils.toBytes(simpleParams.data);
      keyInfo = new KeyInfo(algorithmId,bytes);
    }else if(params instanceof ParamSetKeyParams){
      ParamSetKeyParams paramSetParams = (ParamSetKeyParams)params;
      // Uses a fixed OID whose parameters are a ParamSetSpec wrapping the algorithm identifier
      // derived from the type.
      AlgorithmId algorithmId = 
        new AlgorithmId(OidConstants.PARAM_SET_KEY,
          new ParamSetSpec(AlgorithmIds.algorithmIdForParamSet(paramSetParams.type)));
      byte[] bytes = ByteUtils.toBytes(paramSetParams.data);
      keyInfo = new KeyInfo(algorithmId,bytes);
    }else if(params instanceof PlainKeyParams){
      PlainKeyParams plainParams = (PlainKeyParams)params;
      // Fixed OID with no parameters; the type plays no part here.
      AlgorithmId algorithmId = new AlgorithmId(OidConstants.PLAIN_KEY);
      byte[] bytes = ByteUtils.toBytes(plainParams.data);
      keyInfo = new KeyInfo(algorithmId,bytes);
    }else if(params instanceof SeedKeyParams){
      SeedKeyParams seedParams = (SeedKeyParams)params;
      AlgorithmId algorithmId = null;
      byte[] rawBytes = null;
      {
        // Body is a fixed four-byte prefix 00 00 00 01 followed by the seed, so a 32-byte seed
        // gives 36 bytes.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        output.write(0);
        output.write(0);
        output.write(0);
        output.write(1);
        // getSeed and write(byte[]) may throw; either failure is logged and the method returns
        // null instead of throwing.
        try{
          output.write(seedParams.getSeed());
        }catch(Exception ex){
          Assertions.log(ex.getMessage(),ex);
          return null;
        }
        rawBytes = output.toByteArray();
      }
      algorithmId = new AlgorithmId(PublicKeyOids.SEED_KEY);
      keyInfo = new KeyInfo(algorithmId,rawBytes);
    }else if(params instanceof IndexedSeedParams){
      IndexedSeedParams indexedSeedParams = (IndexedSeedParams)params;
      AlgorithmId algorithmId = null;
      byte[] rawBytes = null;
      
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      {
        // Writes the index big-endian in four bytes before the seed: index 258 gives 00 00 01 02.
        // This branch differs from the plain seed branch only by this index in place of the fixed
        // 00 00 00 01 prefix, and it uses the same SEED_KEY identifier.
        int indexValue = indexedSeedParams.index;
        output.write((byte)(indexValue >>> 24));
        output.write((byte)(indexValue>>> 16));
        output.write((byte)(indexValue >>> 8));
        output.write((byte)indexValue);
      }
      {
        SeedKeyParams seedParams = indexedSeedParams.seed;
        try{
          output.write(seedParams.getSeed());
        }catch(Exception ex){
          Assertions.log(ex.getMessage(),ex);
          return null;
        }
      }
      rawBytes = output.toByteArray();
      algorithmId = new AlgorithmId(PublicKeyOids.SEED_KEY);
      keyInfo = new KeyInfo(algorithmId,rawBytes);
    }else if(params instanceof SpecKeyParams){
      SpecKeyParams specParams = (SpecKeyParams)params;
      {
        // Body is the first array followed by the second; the pair's elements are cast to byte[],
        // so anything else fails with ClassCastException.
        byte[] info = ByteUtils.concat((byte[])specParams.pair.first,(byte[])specParams.pair.second);
        Encoding encoding = (Encoding)AlgorithmIds.SPEC_KEY_OIDS.get(specParams.type);
        AlgorithmId algorithmId = new AlgorithmId(encoding);
        keyInfo = new KeyInfo(algorithmId,info);
      }
    }else if(params instanceof PairKeyParams){
      PairKeyParams pairParams = (PairKeyParams)params;
      {
        // Same layout as the spec branch, taking the algorithm from PAIR_KEY_OIDS.
        byte[] info = ByteUtils.concat(pairParams.pair.first,pairParams.pair.second);
        Encoding encoding = (Encoding)AlgorithmIds.PAIR_KEY_OIDS.get(pairParams.type);
        AlgorithmId algorithmId = new AlgorithmId(encoding);
        keyInfo = new KeyInfo(algorithmId,info);
      }
    }else if(params instanceof TaggedKeyParams){
      TaggedKeyParams taggedParams = (TaggedKeyParams)params;
      {
        // Single data array, with the algorithm taken from TAGGED_KEY_OIDS by type.
        byte[] info = ByteUtils.toBytes(taggedParams.data);
        Encoding encoding = (Encoding)AlgorithmIds.TAGGED_KEY_OIDS.get(taggedParams.type);
        AlgorithmId algorithmId = new AlgorithmId(encoding);
        keyInfo = new KeyInfo(algorithmId,info);
      }
    }else if(params instanceof MultiKeyParams){
      MultiKeyParams multyParams = (MultiKeyParams)params;
      byte[] primaryBytes = KeyBytes.toBytes(multyParams.primary);
      byte[] secondaryBytes = KeyBytes.toBytes(multyParams.secondary);
      byte[] info = multyParams.getEncoded();
      // Compares getEncoded() with the two parts' combined length: 70 bytes against 32 + 32 takes
      // the first path and stores the whole encoding in an OctetBuffer under MULTI_KEY; 64 or
      // fewer stores the parts separately with a MultiKeySpec of spec size and digest algorithm.
      boolean compressed = info.length > primaryBytes.length + secondaryBytes.length;
      if(compressed){
        AlgorithmId algorithmId = new AlgorithmId(EncodedKeyOids.MULTI_KEY);
        keyInfo = new KeyInfo(
          algorithmId,
          new OctetBuffer(info,0));
      }else{
        AlgorithmId algorithmId = new AlgorithmId(
          OidConstants.MULTI_KEY,
          new MultiKeySpec(
            multyParams.spec.size,
            AlgorithmIds.algorithmIdForDigest(multyParams.digestType)));
        keyInfo = new KeyInfo(
          algorithmId,
          new MultiKeyData(
            primaryBytes,secondaryBytes));
      }
    }else if(params instanceof ExtendedKeyParams){
      ExtendedKeyParams parameters = (ExtendedKeyParams)params;
      byte[] primaryBytes = KeyBytes.toBytes(parameters.primary);
      byte[] secondaryBytes = KeyBytes.toBytes(parameters.secondary);
      byte[] info = parameters.toBytes();
      // Same length rule as the multi-key branch; the separate-parts form also carries the spec's
      // count.
      boolean compressed = info.length > primaryBytes.length + secondaryBytes.length;
      if(compressed){
        AlgorithmId algorithmId = new AlgorithmId(EncodedKeyOids.EXTENDED_KEY);
        keyInfo = new KeyInfo(
          algorithmId,
          new OctetBuffer(info,0));
      }else{
        AlgorithmId algorithmId = new AlgorithmId(
          OidConstants.EXTENDED_KEY,
          new ExtendedKeySpec(
            parameters.spec.size,
            parameters.spec.count,
            AlgorithmIds.algorithmIdForDigest(parameters.digestType)));
        keyInfo = new KeyInfo(
          algorithmId,
          new ExtendedKeyData(
            KeyBytes.toBytes(parameters.primary),
            KeyBytes.toBytes(parameters.secondary)));
      }
    }else if(params instanceof SizedKeyParams){
      SizedKeyParams sizedKeyParameters = (SizedKeyParams)params;
      // Fixed OID; the body is a SizedKeySpec built from size, count, mode and digest algorithm,
      // not key bytes.
      AlgorithmId algorithmId = new AlgorithmId(OidConstants.SIZED_KEY);
      keyInfo = new KeyInfo(algorithmId, new SizedKeySpec(
        sizedKeyParameters.size,
        sizedKeyParameters.count, 
        sizedKeyParameters.mode,
        AlgorithmIds.algorithmIdForSizedKey(sizedKeyParameters.digestType)));
    }else if(params instanceof PointKeyParams){
      PointKeyParams pointKeyParams = (PointKeyParams)params;
      {
        // Data bytes wrapped in an OctetBuffer from offset 0.
        byte[] encoding = ByteUtils.toBytes(pointKeyParams.data);
        Encoding algorithmIdEncoding = (Encoding)AlgorithmIds.POINT_KEY_OIDS.get(pointKeyParams.type);
        AlgorithmId algorithmId = new AlgorithmId(algorithmIdEncoding);
        keyInfo = new KeyInfo(algorithmId, new OctetBuffer(encoding, 0));
      }
    }else if(params instanceof ExpKeyParams){
      ExpKeyParams expKeyParams = (ExpKeyParams)params;
      {
        byte[] subjectKey = ByteUtils.toBytes(expKeyParams.data);
        Encoding encoding = (Encoding)AlgorithmIds.EXP_KEY_OIDS.get(expKeyParams.type);
        AlgorithmId algorithmID = new AlgorithmId(encoding);
        // Body wraps the key bytes twice, first in an OctetBuffer and then in a DerBuffer, whose
        // encodedLength is set to -1 after construction.
        DerBuffer derBuffer = new DerBuffer(new OctetBuffer(subjectKey, 0), 0);
        derBuffer.encodedLength = -1;
        keyInfo = new KeyInfo(algorithmID, derBuffer);
      }
    }else if(params instanceof TypedKeyParams){
      TypedKeyParams typedParams = (TypedKeyParams)params;
      {
        // Same OctetBuffer wrapping, with the algorithm from TYPED_KEY_OIDS.
        byte[] sharedSecret = ByteUtils.toBytes(typedParams.data);
        Encoding encoding = (Encoding)AlgorithmIds.TYPED_KEY_OIDS.get(typedParams.type);
        AlgorithmId algorithmID = new AlgorithmId(encoding);
        keyInfo = new KeyInfo(algorithmID, new OctetBuffer(sharedSecret, 0));
      }
    }else if(params instanceof ValueKeyParams){
      ValueKeyParams valueKeyParams = (ValueKeyParams)params;
      {
        // Raw bytes, unwrapped, with the algorithm from VALUE_KEY_OIDS.
        byte[] sharedSecret = ByteUtils.toBytes(valueKeyParams.data);
        Encoding encoding = (Encoding)AlgorithmIds.VALUE_KEY_OIDS.get(valueKeyParams.type);
        AlgorithmId algorithmID = new AlgorithmId(encoding);
        keyInfo = new KeyInfo(algorithmID, sharedSecret);
      }
    }else if(params instanceof PrefixedKeyParams){
      PrefixedKeyParams prefixedKeyParams = (PrefixedKeyParams)params;
      {
        PrefixType prefixType = prefixedKeyParams.type;
        byte[] sharedSecret = ByteUtils.toBytes(prefixedKeyParams.data);
        Encoding encoding = (Encoding)AlgorithmIds.PREFIXED_KEY_OIDS.get(prefixType);
        AlgorithmId algorithmID = new AlgorithmId(encoding);
        // One extra leading byte holds the type's code, cast to keep its low 8 bits: code 4 with
        // 32 data bytes gives 33 bytes starting 04.
        byte[] combined = new byte[sharedSecret.length + 1];
        combined[0] = (byte)prefixType.code;
        System.arraycopy(sharedSecret, 0, combined, 1, sharedSecret.length);
        keyInfo = new KeyInfo(algorithmID, combined);
      }
    }else if(params instanceof EncodedKeyParams){
      EncodedKeyParams encodedKeyParams = (EncodedKeyParams)params;
      {
        EncodedType type = encodedKeyParams.type;
        Encoding encoding = (Encoding)AlgorithmIds.ENCODED_KEY_OIDS.get(type);
        AlgorithmId algorithmID = new AlgorithmId(encoding);
        // Body is whatever getEncoded() returns, with the algorithm from ENCODED_KEY_OIDS.
        byte[] sharedSecret = encodedKeyParams.getEncoded();
        keyInfo = new KeyInfo(algorithmID, sharedSecret);
      }
    }else if(params instanceof ConcatKeyParams){
      ConcatKeyParams concatKeyParams = (ConcatKeyParams)params;
      {
        ConcatType type = concatKeyParams.type;
        // The array is sized by the type, not by the parts: with length 64, parts of 32 and 32
        // fill it exactly; shorter parts leave trailing zero bytes, and longer ones make arraycopy
        // throw IndexOutOfBoundsException.
        byte[] sharedSecret = new byte[type.length];
        System.arraycopy(concatKeyParams.firstPart, 0, sharedSecret, 0,concatKeyParams.firstPart.length);
        System.arraycopy(concatKeyParams.secondPart, 0,sharedSecret, concatKeyParams.firstPart.length,concatKeyParams.secondPart.length);
        Encoding encoding = (Encoding)AlgorithmIds.CONCAT_KEY_OIDS.get(type);
        AlgorithmId algorithmID = new AlgorithmId(encoding);
        keyInfo = new KeyInfo(algorithmID, new OctetBuffer(sharedSecret, 0));
      }
    }else if(params instanceof SeqKeyParams){
      SeqKeyParams pointKeyParams = (SeqKeyParams)params;
      {
        // Data bytes in an OctetBuffer, with the algorithm from SEQ_KEY_OIDS.
        byte[] oid = ByteUtils.toBytes(pointKeyParams.data);
        SeqType type = pointKeyParams.type;
        Encoding encoding = (Encoding)AlgorithmIds.SEQ_KEY_OIDS.get(type);
        AlgorithmId algorithmId = new AlgorithmId(encoding);
        keyInfo = new KeyInfo(algorithmId, new OctetBuffer(oid, 0));
      }
    }else if(params instanceof SizedSpecParams){
      SizedSpecParams sizedSpecKeyParams = (SizedSpecParams)params;
      {
        SizedSpecType ssType = sizedSpecKeyParams.type;
        Encoding encoding = (Encoding)AlgorithmIds.SIZED_SPEC_OIDS.get(ssType);
        AlgorithmId algorithmId = new AlgorithmId(encoding);
        // First part followed by second part, with the algorithm from SIZED_SPEC_OIDS.
        byte[] ssInfo = ByteUtils.concat(sizedSpecKeyParams.firstPart,
          sizedSpecKeyParams.secondPart);
        keyInfo = new KeyInfo(algorithmId,ssInfo);
      }
    }else if(params instanceof SizedSpec2Params){
      SizedSpec2Params sizedSpec2KeyParams = (SizedSpec2Params)params;
      {
        SizedSpec2Type ss2Type = sizedSpec2KeyParams.type;
        Encoding encoding = (Encoding)AlgorithmIds.SIZED_SPEC2_OIDS.get(ss2Type);
        AlgorithmId algorithmId = new AlgorithmId(encoding);
        // Same layout, with the algorithm from SIZED_SPEC2_OIDS.
        byte[] ss2Info = ByteUtils.concat(sizedSpec2KeyParams.firstPart,
          sizedSpec2KeyParams.secondPart);
        keyInfo = new KeyInfo(algorithmId,ss2Info);
      }
    }else if(params instanceof AlgKeyParams){
      AlgKeyParams pointKeyParams = (AlgKeyParams)params;
      {
        // Raw data bytes, with the algorithm from ALG_KEY_OIDS.
        byte[] oid = ByteUtils.toBytes(pointKeyParams.data);
        AlgType type = pointKeyParams.type;
        Encoding encoding = (Encoding)AlgorithmIds.ALG_KEY_OIDS.get(type);
        AlgorithmId algorithmId = new AlgorithmId(encoding);
        keyInfo = new KeyInfo(algorithmId, oid );
      }
    }else if(params instanceof CipherKeyParams){
      CipherKeyParams pointKeyParams = (CipherKeyParams)params;
      {
        // Raw data bytes, with the algorithm from CIPHER_KEY_OIDS.
        byte[] oid = ByteUtils.toBytes(pointKeyParams.data);
        CipherType type = pointKeyParams.type;
        Encoding encoding = (Encoding)AlgorithmIds.CIPHER_KEY_OIDS.get(type);
        AlgorithmId algorithmId = new AlgorithmId(encoding);
        keyInfo = new KeyInfo(algorithmId, oid );
      }
    } else if (params instanceof CurveKeyParams) {
      CurveKeyParams keyParams = (CurveKeyParams) params;
      CurveType keyType = keyParams.type;
      byte[] encoded = null;
      // For any mode but 1, the body is the prefix followed by five encoded values whose flags run
      // false, true, false, true, true; for mode 1 it is only the encoded key, with the flag true.
      if(keyType.mode != 1){   
        byte[] prefix = keyParams.prefix;
        prefix = ByteUtils.concat(prefix, KeyEncoding.encode(keyParams.firstValue, false));
        prefix = ByteUtils.concat(prefix, KeyEncoding.encode(keyParams.secondValue, true));
        prefix = ByteUtils.concat(prefix, KeyEncoding.encode(keyParams.thirdValue, false));
        prefix = ByteUtils.concat(prefix, KeyEncoding.encode(keyParams.fourthValue, true));
        encoded = ByteUtils.concat(prefix, KeyEncoding.encode(keyParams.fifthValue, true));      
      }else{
        encoded = KeyEncoding.encode(keyParams.encodedKey, true);
      }
      Encoding encoding = (Encoding)AlgorithmIds.CURVE_KEY_OIDS.get(keyType);
      AlgorithmId keyAlgoId = new AlgorithmId(encoding);
      keyInfo = new KeyInfo(keyAlgoId, new OctetBuffer(encoded,0));
    } else if (params instanceof EcKeyParams) {
      EcKeyParams ecKeyParams = (EcKeyParams) params;
      // Data bytes in an OctetBuffer, with the algorithm from EC_KEY_OIDS.
      byte[] keyEncoded = ByteUtils.toBytes(ecKeyParams.data);
      EcType ecKeyType = ecKeyParams.type;
      Encoding encoding = (Encoding)AlgorithmIds.EC_KEY_OIDS.get(ecKeyType);
      AlgorithmId keyAlgoId = new AlgorithmId(encoding);
      keyInfo = new KeyInfo(keyAlgoId, new OctetBuffer(keyEncoded, 0));
    }else if(params instanceof GostKeyParams){
      GostKeyParams gostKeyParams = (GostKeyParams)params;
      // Same as the EC branch, taking the algorithm from GOST_KEY_OIDS.
      byte[] keyEncoded = ByteUtils.toBytes(gostKeyParams.data);
      GostType ecKeyType = gostKeyParams.type;
      Encoding encoding = (Encoding)AlgorithmIds.GOST_KEY_OIDS.get(ecKeyType);
      AlgorithmId keyAlgoId = new AlgorithmId(encoding);
      keyInfo = new KeyInfo(keyAlgoId, new OctetBuffer(keyEncoded, 0));
    }else{
      // Reached for null and for any type not matched above.
      ThrowHelper.throwIo("key parameters not recognized");
    }
    return keyInfo;
  }
  /**
   * Returns a new ScaleParams with both values 1 on each call.
   */
  public static ScaleParams createDefaultParams(){
      ScaleParams sp = new ScaleParams(1f,1f);
      return sp;
    }
}
