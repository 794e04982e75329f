/*
 * Runs once per animation step, receives the animation scope, and moves the pager state toward
 * page $page by the step's change in value. The mutable holders $availableOffset, $controlledSwipe
 * and $currentPage are shared across steps and carry the offset consumed so far and a swipe flag.
 * Each step clamps the value to $velocity and feeds the difference to the state. It calls a() on
 * the scope when the state takes only part of a delta, when the value passes the threshold, or
 * when ped.b holds. When ped.c holds instead, the step ends by throwing gr5.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ScrollFlingAction implements Function1 {
   public final pd6 $state;
   public final int $page;
   public final float $velocity;
   public final jl9 $availableOffset;
   public final il9 $controlledSwipe;
   public final boolean $reverseDirection;
   public final float $itemAnimationThreshold;
   public final kl9 $currentPage;
   public final int $preloadItemCount;
   public final ml9 $animationJob;

   public ScrollFlingAction(pd6 state, int page, float velocity, jl9 availableOffset, il9 controlledSwipe, boolean reverseDirection, float itemAnimationThreshold, kl9 currentPage, int preloadItemCount, ml9 animationJob) {
      this.$state = state;
      this.$page = page;
      this.$velocity = velocity;
      this.$availableOffset = availableOffset;
      this.$controlledSwipe = controlledSwipe;
      this.$reverseDirection = reverseDirection;
      this.$itemAnimationThreshold = itemAnimationThreshold;
      this.$currentPage = currentPage;
      this.$preloadItemCount = preloadItemCount;
      this.$animationJob = animationJob;
   }

   @Override
   public final Object invoke(Object o) {
      wq $this$animateDecay = (wq)o;
      if (!ped.c(this.$state, this.$page)) {
         // Clamp the animated value so it does not go past the target
         float target = this.$velocity;
         // For example, with $velocity 100 an animated value of 120 becomes 100, while 80 stays
         // 80. For a negative bound the comparison flips, so -120 against -100 becomes -100.
         float animatedValue;
         if (target > 0.0F) {
            animatedValue = ((Number)$this$animateDecay.e.getValue()).floatValue();
            if (!(animatedValue > target)) {
               target = animatedValue;
            }
         } else {
            animatedValue = ((Number)$this$animateDecay.e.getValue()).floatValue();
            if (!(animatedValue < target)) {
               target = animatedValue;
            }
         }

         // Only the part not yet applied is sent: delta is measured from the offset consumed in
         // earlier steps, and state.a returns how much of it was taken.
         float delta = target - this.$availableOffset.a;
         float consumed = this.$state.a(delta);
         if (!ped.c(this.$state, this.$page) && !ped.b(this.$reverseDirection, this.$state, this.$page)) {
            // When the state takes less than the whole delta, the step calls a(), clears the swipe
            // flag and returns before the final checks below.
            if (delta != consumed) {
               $this$animateDecay.a();
               this.$controlledSwipe.a = false;
               return Unit.INSTANCE;
            } else {
               // The running offset advances only when the whole delta was taken, so it stays
               // equal to what the state has consumed.
               this.$availableOffset.a += delta;
               float maxOffset = this.$itemAnimationThreshold;
               if (this.$reverseDirection) {
                  // The threshold is checked in the direction of travel: above it when reversed,
                  // and below its negative otherwise.
                  if (((Number)$this$animateDecay.e.getValue()).floatValue() > maxOffset) {
                     $this$animateDecay.a();
                  }
               } else if (((Number)$this$animateDecay.e.getValue()).floatValue() < -maxOffset) {
                  $this$animateDecay.a();
               }

               kl9 currentPage = this.$currentPage;
               int preloadItemCount = this.$preloadItemCount;
               // Once currentPage.a is at least 2 and the state is more than $preloadItemCount
               // items from $page, f moves the state to that distance. For example, reversed with
               // $page 10, preload 3 and e() 5 gives 10-5=5>3, so f(7). Forward with c() 15 gives
               // f(13).
               if (this.$reverseDirection) {
                  if (currentPage.a >= 2 && this.$page - this.$state.e() > preloadItemCount) {
                     this.$state.f(this.$page - preloadItemCount);
                  }
               } else if (currentPage.a >= 2 && this.$state.c() - this.$page > preloadItemCount) {
                  this.$state.f(this.$page + preloadItemCount);
               }
            }
         }
      }

      // Runs after a fully taken step, and also when ped.c already held at the start. If ped.b
      // holds, f snaps the state to $page, the flag is cleared and a() is called. Otherwise, if
      // ped.c holds, gr5 is thrown carrying state.b($page) and the job in $animationJob.a.
      if (ped.b(this.$reverseDirection, this.$state, this.$page)) {
         this.$state.f(this.$page);
         this.$controlledSwipe.a = false;
         $this$animateDecay.a();
      } else if (ped.c(this.$state, this.$page)) {
         int offsetToStopAt = this.$state.b(this.$page);
         throw new gr5(offsetToStopAt, (zq)this.$animationJob.a);
      }

      return Unit.INSTANCE;
   }
}
