/*
 * A label that, once pulsed while visible, stays for 3 s, then slides away over 1.2 s and goes
 * GONE for good. The views in childViews start transparent and fade in over 1 s once 3.4 s have
 * passed. pulse must be called repeatedly, for example by a 100 ms ticker. The flags fading,
 * pulsePending, cancelled and hidden carry the state between calls. reset, which also runs
 * whenever the view stops being VISIBLE, restarts the cycle unless the label is already hidden.
 */
package com.elderix.sdk.ui.view.countdown;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.elderix.nineoldandroids.animation.Animator;
import com.elderix.nineoldandroids.view.ViewHelper;
import com.elderix.nineoldandroids.view.ViewPropertyAnimator;
import com.elderix.sdk.ui.view.ad.PlaybackListener;

public class FadingTextView extends TextView implements PlaybackListener{
   private float rotation;
   private float translation=0;
   public boolean hidden=false;
   public boolean visible=true;
   public boolean fading=false;
   public boolean pulsePending=true;
   public boolean cancelled=false;
   private long startTime=0;
   public View[] childViews=null;
   
   public FadingTextView(Context context) {
      super(context);
   }
      
   public void updateRotation(float rotation) {
      this.rotation=rotation;
      this.updateTranslation();
   }
   
   /**
    * Skipped until the view has been measured. When rotated by ±90, the view is shifted on both
    * axes by half the difference between width and height. For example, width 200 and height 50 at
    * 90 give 75, and at -90 give -75; any other angle gives 0.
    */
   private void updateTranslation () {
      if (this.hidden) {
         this.setVisibility(View.GONE);
      } else {
         if (this.getWidth()!=0 && this.getHeight()!=0) {
            if (this.rotation==90 || this.rotation==-90) {
               this.translation = (this.getWidth() - this.getHeight()) * 0.5f * (this.rotation / 90.0f);
            } else {
               this.translation=0;
            }
            ViewHelper.setTranslationX(this, this.translation);
            ViewHelper.setTranslationY(this, this.translation);
         }
      }
   }
   
   @Override
   public void pulse(int time) {
      // The time argument is unused; elapsed time is measured from the first pulse since the last
      // reset. The first pulse records the start time and hides the child views, the first pulse
      // at 3000 ms or later starts the slide-out, and the first pulse at 3400 ms or later (once
      // fading) fades the children in exactly once.
      if (this.visible && !this.hidden) {
         long now=System.currentTimeMillis();
         long elapsed=now - this.startTime;
         
         if (this.startTime==0) {
            this.cancelled=false;
            
            this.startTime=now;
            
            if (this.childViews!=null) {
               for (View view:this.childViews) {
                  if (view!=null) {
                     ViewHelper.setAlpha(view, 0);
                  }
               }
            }
            
            this.updateTranslation();
         } else if (!this.fading && elapsed >= 3000) {
            this.fading=true;
                     
            ViewPropertyAnimator animator = ViewPropertyAnimator.animate(this)
               .setDuration((long)1200)
               .setInterpolator(new AccelerateInterpolator())
               .setListener(new Animator.AnimatorListener(){
                  @Override
                  public void onAnimationStart(Animator animation) {
                     
                  }
         
                  @Override
                  public void onAnimationEnd(Animator animation) {
                     // A cancel coming from reset sets cancelled, so the end callback of an
                     // interrupted slide does not hide the label for good.
                     if (!FadingTextView.this.cancelled) {
                        FadingTextView.this.hidden=true;
                        FadingTextView.this.setVisibility(View.GONE);
                     }
                  }
         
                  @Override
                  public void onAnimationCancel(Animator animation) {
                     FadingTextView.this.cancelled=true;
                  }
         
                  @Override
                  public void onAnimationRepeat(Animator animation) {
                     
                  }            
               });
            
            // A view rotated by ±90 slides along Y by its width, in the direction of the rotation;
            // otherwise it slides left by its own width.
            if (this.rotation==90 || this.rotation==-90) {
               animator.translationY(-this.getWidth() * (this.rotation / 90.0f));
            } else {
               animator.translationX(-this.getWidth());
            }
         } else if (this.fading && this.pulsePending) {
            if (elapsed >= 3400) {
               this.pulsePending=false;
               
               if (this.childViews!=null) {
                  for (View view:this.childViews) {
                     if (view!=null) {
                        ViewPropertyAnimator.animate(view).alpha(1).setDuration((long)1000);
                     }
                  }
               }
            }
         }
      }
   }
   
   @Override
   public void reset() {
      // hidden is never cleared in this class, so after a completed slide-out, reset leaves the
      // children as they are and later pulses do nothing. Clearing startTime and pulsePending
      // makes the next pulse start the full cycle again.
      this.clearAnimation();
      ViewPropertyAnimator.animate(this).cancel();
            
      this.fading=false;   
      this.startTime=0;
      
      this.pulsePending=true;
      
      if (!this.hidden) {
         this.cancelled=true;
         
         ViewHelper.setTranslationX(this, this.translation);
         ViewHelper.setTranslationY(this, this.translation);         
      
         if (this.childViews!=null) {
            for (View view:this.childViews) {
               if (view!=null) {
                  ViewHelper.setAlpha(view, 0);
               }
            }
         }
      }
   }
   
   @Override
   public void onResume() {
   
   }
   
   @Override
   public void onPause() {
      
   }   
   
   @Override
   public void setVisibility(int visibility) {
      super.setVisibility(visibility);
      
      // When the slide-out ends, hidden is set before this is called with GONE, so that path skips
      // reset. Any other change to a non-VISIBLE state resets the cycle.
      this.visible = visibility==View.VISIBLE;
      
      if (!this.hidden) {
         if (!this.visible) {
            this.reset();
         } else {
            ViewHelper.setTranslationX(this, this.translation);
            ViewHelper.setTranslationY(this, this.translation);
         }
      }
   }   
}
