/*
 * Message class with a single default instance, which is registered with LiteMessage when the
 * class loads. dynamicMethod answers LiteMessage's numbered requests for this type.
 */
package unnamed;

public final class ProtoMessage extends LiteMessage implements LiteMessageOrBuilder {
   private static final ProtoMessage DEFAULT_INSTANCE;
   private int bitField0_;
   private int type_;
   private String name_ = "";
   private String label_ = "";
   private int length_;
   private int offset_;
   private int width_;
   private int height_;
   private boolean flag_;
   /**
    * Unlike the other flag, enabled_ starts as true in every new instance, the default one
    * included.
    */
   private boolean enabled_ = true;

   @Override
   public final Object dynamicMethod(int method, LiteMessage other) {
      Object result;
      // The switch is shifted by one. Method 1 returns byte 1, 3 the schema info, 4 a new empty
      // message, 5 a builder and 6 the default instance. Method 2 and any unknown value return
      // null.
      switch (method - 1) {
         case 0:
            result = (byte)1;
            break;
         case 1:
         default:
            result = null;
            break;
         case 2:
            // The fifteen entries mix strings and enum verifiers; the three range-checked entries
            // share one verifier object.
            Object[] fieldInfo = new Object[15];
            fieldInfo[0] = "";
            fieldInfo[1] = "";
            fieldInfo[2] = "";
            fieldInfo[3] = EnumValueCheck.TYPE_VERIFIER;
            fieldInfo[4] = "";
            fieldInfo[5] = "";
            fieldInfo[6] = EnumValueCheck.MODE_VERIFIER;
            fieldInfo[7] = "";
            EnumValueCheck rangeVerifier = EnumValueCheck.RANGE_VERIFIER;
            fieldInfo[8] = rangeVerifier;
            fieldInfo[9] = "";
            fieldInfo[10] = rangeVerifier;
            fieldInfo[11] = "";
            fieldInfo[12] = rangeVerifier;
            fieldInfo[13] = "";
            fieldInfo[14] = "";
            result = new MessageSchemaInfo(DEFAULT_INSTANCE, "", fieldInfo);
            break;
         case 3:
            result = new ProtoMessage();
            break;
         case 4:
            result = new MessageBuilder(26, DEFAULT_INSTANCE);
            break;
         case 5:
            result = DEFAULT_INSTANCE;
      }

      return result;
   }

   static {
      // Built and registered in the static initializer, so every request that returns
      // DEFAULT_INSTANCE gets a fully constructed object.
      ProtoMessage instance = new ProtoMessage();
      DEFAULT_INSTANCE = instance;
      LiteMessage.registerDefaultInstance(ProtoMessage.class, instance);
   }
}
