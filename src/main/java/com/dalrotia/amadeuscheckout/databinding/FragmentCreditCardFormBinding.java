/*
 * Gives the credit card form layout a typed holder: each view in the layout is exposed as a final
 * field, and the CreditCardPaymentMethodData the form is bound to is kept in mViewmodel. Callers
 * get an instance from one of the inflate overloads (which inflate
 * R.layout.fragment_credit_card_form) or from bind (which wraps a view already inflated from that
 * layout). setViewmodel is left abstract, so the concrete subclass decides how assigning a model
 * schedules the view refresh. getViewmodel only reads back the stored reference.
 */
package com.dalrotia.amadeuscheckout.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalrotia.amadeuscheckout.R;
import com.dalrotia.amadeuscheckout.datamodel.CreditCardPaymentMethodData;
import com.dalrotia.amadeuscheckout.util.TextBoundView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public abstract class FragmentCreditCardFormBinding extends ViewDataBinding {
  public final TextInputLayout cardNumber;

  public final TextBoundView cardNumberField;

  public final LinearLayout ccDetailsSection;

  public final ProgressBar ccNumSpinnerLeft;

  public final ProgressBar ccNumSpinnerRight;

  public final LinearLayout creditCardForm;

  public final TextInputLayout cvv;

  public final TextBoundView cvvField;

  public final ImageView cvvHelper;

  public final ImageView dynamicVendor;

  public final TextInputLayout expiryDate;

  public final TextBoundView expiryDateField;

  public final TextView feesWarning;

  public final TextInputLayout holderName;

  public final TextBoundView holderNameField;

  public final TextView obFeeText;

  public final TextInputLayout vendor;

  public final TextInputEditText vendorField;

  /**
   * Written by the subclass's setViewmodel; it stays null until that is called, so getViewmodel
   * returns null before then.
   */
  protected CreditCardPaymentMethodData mViewmodel;

  /**
   * _localFieldCount goes straight to ViewDataBinding, and each view argument is stored once in
   * its final field, so the references cannot be swapped after construction.
   */
  protected FragmentCreditCardFormBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextInputLayout cardNumber, TextBoundView cardNumberField, LinearLayout ccDetailsSection,
      ProgressBar ccNumSpinnerLeft, ProgressBar ccNumSpinnerRight, LinearLayout creditCardForm,
      TextInputLayout cvv, TextBoundView cvvField, ImageView cvvHelper, ImageView dynamicVendor,
      TextInputLayout expiryDate, TextBoundView expiryDateField, TextView feesWarning,
      TextInputLayout holderName, TextBoundView holderNameField, TextView obFeeText,
      TextInputLayout vendor, TextInputEditText vendorField) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardNumber = cardNumber;
    this.cardNumberField = cardNumberField;
    this.ccDetailsSection = ccDetailsSection;
    this.ccNumSpinnerLeft = ccNumSpinnerLeft;
    this.ccNumSpinnerRight = ccNumSpinnerRight;
    this.creditCardForm = creditCardForm;
    this.cvv = cvv;
    this.cvvField = cvvField;
    this.cvvHelper = cvvHelper;
    this.dynamicVendor = dynamicVendor;
    this.expiryDate = expiryDate;
    this.expiryDateField = expiryDateField;
    this.feesWarning = feesWarning;
    this.holderName = holderName;
    this.holderNameField = holderNameField;
    this.obFeeText = obFeeText;
    this.vendor = vendor;
    this.vendorField = vendorField;
  }

  public abstract void setViewmodel(CreditCardPaymentMethodData viewmodel);

  public CreditCardPaymentMethodData getViewmodel() {
    return mViewmodel;
  }

  /**
   * Delegates to the four-argument overload with a null component, so no custom binding component
   * reaches inflateInternal.
   */
  public static FragmentCreditCardFormBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    DataBindingUtil.getDefaultComponent();
    return inflate(inflater, root, attachToRoot, null);
  }

  @Deprecated
  public static FragmentCreditCardFormBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // inflateInternal inflates the form layout under root, attaching it only when attachToRoot is
    // true, as LayoutInflater does, and returns the binding typed as this class.
    return ViewDataBinding.<FragmentCreditCardFormBinding>inflateInternal(inflater, R.layout.fragment_credit_card_form, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent; the returned root view is detached and must be added to a hierarchy
   * by the caller.
   */
  public static FragmentCreditCardFormBinding inflate(LayoutInflater inflater) {
    DataBindingUtil.getDefaultComponent();
    return inflate(inflater, null);
  }

  @Deprecated
  public static FragmentCreditCardFormBinding inflate(LayoutInflater inflater,
      Object component) {
    // A null root with attachToRoot false, so the layout's root view is created standalone.
    return ViewDataBinding.<FragmentCreditCardFormBinding>inflateInternal(inflater, R.layout.fragment_credit_card_form, null, false, component);
  }

  /**
   * Wraps a view already inflated from the form layout instead of inflating a new one, again with
   * a null component.
   */
  public static FragmentCreditCardFormBinding bind(View view) {
    DataBindingUtil.getDefaultComponent();
    return bind(view, null);
  }

  @Deprecated
  public static FragmentCreditCardFormBinding bind(View view, Object component) {
    // The cast assumes the binding returned for R.layout.fragment_credit_card_form is this type.
    return (FragmentCreditCardFormBinding)bind(component, view, R.layout.fragment_credit_card_form);
  }
}
