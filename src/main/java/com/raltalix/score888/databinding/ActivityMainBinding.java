/*
 * Binds the views of the activity_main layout to typed fields so callers reach them without
 * repeated lookups. Callers either inflate the layout through an inflate overload, which then
 * calls bind, or pass an already inflated root straight to bind. bind looks up every required
 * child by id in a fixed order and throws on the first one it cannot find, so any binding that is
 * constructed has all its fields set. The root must be a ConstraintLayout, because bind casts it.
 */
package com.raltalix.score888.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.login.widget.LoginButton;
import com.raltalix.score888.R;

/**
 * This ViewBinding implementation corresponds to {@code R.layout.activity_main}.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * The root view of this binding.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LoginButton fbLoginButton;

  @NonNull
  public final ImageView imageBackgroundView;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final Group mainGradeImagegroup;

  @NonNull
  public final Group mainIntroImagegroup;

  @NonNull
  public final ProgressBar mainProgressBar;

  @NonNull
  public final LottieAnimationView mainProgressBarAnimation;

  @NonNull
  public final WebView mainWebView;

  @NonNull
  public final TextView textView;

  /**
   * Private, so bind is the only way to create an instance, and it calls this only after every
   * lookup has found its view.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull LoginButton fbLoginButton, @NonNull ImageView imageBackgroundView,
      @NonNull ImageView imageView2, @NonNull ImageView imageView3,
      @NonNull Group mainGradeImagegroup, @NonNull Group mainIntroImagegroup,
      @NonNull ProgressBar mainProgressBar, @NonNull LottieAnimationView mainProgressBarAnimation,
      @NonNull WebView mainWebView, @NonNull TextView textView) {
    this.rootView = rootView;
    this.fbLoginButton = fbLoginButton;
    this.imageBackgroundView = imageBackgroundView;
    this.imageView2 = imageView2;
    this.imageView3 = imageView3;
    this.mainGradeImagegroup = mainGradeImagegroup;
    this.mainIntroImagegroup = mainIntroImagegroup;
    this.mainProgressBar = mainProgressBar;
    this.mainProgressBarAnimation = mainProgressBarAnimation;
    this.mainWebView = mainWebView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root is neither attached nor given layout params generated
   * from a parent.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the layout's own root rather than the parent, so
    // bind always receives the ConstraintLayout; attaching is done by hand afterwards.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // When attachToParent is true, parent must not be null, or this call throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Holds the id of the view currently being looked up, so after a break it still names the view
    // that was missing.
    int id;
    // Any failed lookup breaks out of this labeled block to the error path below; the success path
    // returns from inside it.
    missingId: {
      id = R.id.fb_login_button;
      LoginButton fbLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (fbLoginButton == null) {
        break missingId;
      }

      id = R.id.imageBackgroundView;
      ImageView imageBackgroundView = ViewBindings.findChildViewById(rootView, id);
      if (imageBackgroundView == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.mainGradeImagegroup;
      Group mainGradeImagegroup = ViewBindings.findChildViewById(rootView, id);
      if (mainGradeImagegroup == null) {
        break missingId;
      }

      id = R.id.mainIntroImagegroup;
      Group mainIntroImagegroup = ViewBindings.findChildViewById(rootView, id);
      if (mainIntroImagegroup == null) {
        break missingId;
      }

      id = R.id.mainProgressBar;
      ProgressBar mainProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (mainProgressBar == null) {
        break missingId;
      }

      id = R.id.mainProgressBarAnimation;
      LottieAnimationView mainProgressBarAnimation = ViewBindings.findChildViewById(rootView, id);
      if (mainProgressBarAnimation == null) {
        break missingId;
      }

      id = R.id.mainWebView;
      WebView mainWebView = ViewBindings.findChildViewById(rootView, id);
      if (mainWebView == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root of the given view is not a
      // ConstraintLayout.
      return new ActivityMainBinding((ConstraintLayout) rootView, fbLoginButton,
          imageBackgroundView, imageView2, imageView3, mainGradeImagegroup, mainIntroImagegroup,
          mainProgressBar, mainProgressBarAnimation, mainWebView, textView);
    }
    // Uses the id of the last lookup tried; for example, if imageView2 is missing, the message
    // carries that id's full resource name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
