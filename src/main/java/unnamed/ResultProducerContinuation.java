/*
 * Resumes a suspended ResultProducer.produce call. invokeSuspend stores the delivered result, sets
 * the top bit of label and calls produce again, passing this continuation as its state.
 */
package unnamed;

public final class ResultProducerContinuation extends m62 {
   public Object result;
   public int label;
   public final ResultProducer producer;

   public ResultProducerContinuation(ResultProducer producer, k62 completion) {
      super(completion);
      this.producer = producer;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.producer.produce(null, this);
   }
}
