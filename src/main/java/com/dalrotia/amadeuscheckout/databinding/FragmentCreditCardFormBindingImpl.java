/*
 * Keeps the form's five text fields and a CreditCardPaymentMethodData in two-way sync.
 * executeBindings copies the model's getters into the fields, and on a full invalidate it also
 * installs text watchers whose InverseBindingListeners read each field back and call the matching
 * setter. mDirtyFlags, guarded by synchronized(this), records what is stale: 0x1 means a new
 * viewmodel and 0x2 means a full invalidate. setViewmodel and invalidateAll set bits and request a
 * rebind, and executeBindings takes the bits and clears them in one step.
 */
package com.dalrotia.amadeuscheckout.databinding;

import androidx.databinding.adapters.TextViewBindingAdapter;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;

import com.dalrotia.amadeuscheckout.R;
import com.dalrotia.amadeuscheckout.BR;
import com.dalrotia.amadeuscheckout.datamodel.CreditCardPaymentMethodData;
import com.dalrotia.amadeuscheckout.util.DataBindingKt;

public class FragmentCreditCardFormBindingImpl extends FragmentCreditCardFormBinding  {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps the ids of views that have no binding expressions to slots 6 to 17 of the bindings
     * array; slots 0 to 5 hold the root and the five bound fields, which the private constructor
     * reads from those indices.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.ccDetailsSection, 6);
        sViewsWithIds.put(R.id.fees_warning, 7);
        sViewsWithIds.put(R.id.holder_name, 8);
        sViewsWithIds.put(R.id.vendor, 9);
        sViewsWithIds.put(R.id.card_number, 10);
        sViewsWithIds.put(R.id.obFee_text, 11);
        sViewsWithIds.put(R.id.cc_num_spinner_right, 12);
        sViewsWithIds.put(R.id.dynamic_vendor, 13);
        sViewsWithIds.put(R.id.cc_num_spinner_left, 14);
        sViewsWithIds.put(R.id.expiry_date, 15);
        sViewsWithIds.put(R.id.cvv, 16);
        sViewsWithIds.put(R.id.cvv_helper, 17);
    }
    /**
     * Runs after the card number text changes: it reads the text through
     * DataBindingKt.getModelValue and stores it with setCreditCardNumber, and when no viewmodel is
     * set the edit is silently dropped.
     */
    private InverseBindingListener cardNumberFieldandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of: viewmodel.getCreditCardNumber()
            String creditCardNumber = DataBindingKt.getModelValue(cardNumberField);
            CreditCardPaymentMethodData viewmodel = mViewmodel;
            // viewmodel != null
            boolean viewmodelJavaLangObjectNull = false;



            viewmodelJavaLangObjectNull = (viewmodel) != (null);
            if (viewmodelJavaLangObjectNull) {




                viewmodel.setCreditCardNumber(creditCardNumber);
            }
        }
    };
    /**
     * Same pattern for the CVV field, feeding setCvv.
     */
    private InverseBindingListener cvvFieldandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of: viewmodel.getCvv()
            String cvv = DataBindingKt.getModelValue(cvvField);
            CreditCardPaymentMethodData viewmodel = mViewmodel;
            // viewmodel != null
            boolean viewmodelJavaLangObjectNull = false;



            viewmodelJavaLangObjectNull = (viewmodel) != (null);
            if (viewmodelJavaLangObjectNull) {




                viewmodel.setCvv(cvv);
            }
        }
    };
    /**
     * Same pattern for the expiry date field, feeding setExpiryDate.
     */
    private InverseBindingListener expiryDateFieldandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of: viewmodel.getExpiryDate()
            String expiryDate = DataBindingKt.getModelValue(expiryDateField);
            CreditCardPaymentMethodData viewmodel = mViewmodel;
            // viewmodel != null
            boolean viewmodelJavaLangObjectNull = false;



            viewmodelJavaLangObjectNull = (viewmodel) != (null);
            if (viewmodelJavaLangObjectNull) {




                viewmodel.setExpiryDate(expiryDate);
            }
        }
    };
    /**
     * Same pattern for the holder name field, feeding setCardHolderName.
     */
    private InverseBindingListener holderNameFieldandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of: viewmodel.getCardHolderName()
            String cardHolderName = DataBindingKt.getModelValue(holderNameField);
            CreditCardPaymentMethodData viewmodel = mViewmodel;
            // viewmodel != null
            boolean viewmodelJavaLangObjectNull = false;



            viewmodelJavaLangObjectNull = (viewmodel) != (null);
            if (viewmodelJavaLangObjectNull) {




                viewmodel.setCardHolderName(cardHolderName);
            }
        }
    };
    /**
     * vendorField is a TextInputEditText rather than a TextBoundView, so its text is read through
     * TextViewBindingAdapter instead of DataBindingKt.
     */
    private InverseBindingListener vendorFieldandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of: viewmodel.getDisplayVendor()
            String displayVendor = TextViewBindingAdapter.getTextString(vendorField);
            CreditCardPaymentMethodData viewmodel = mViewmodel;
            // viewmodel != null
            boolean viewmodelJavaLangObjectNull = false;



            viewmodelJavaLangObjectNull = (viewmodel) != (null);
            if (viewmodelJavaLangObjectNull) {




                viewmodel.setDisplayVendor(displayVendor);
            }
        }
    };
    /**
     * Starts with every bit set, so hasPendingBindings reports true even before the constructor's
     * invalidateAll narrows it to 0x2.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentCreditCardFormBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings is given 18 slots because the private constructor reads indices 0 through
        // 17.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private FragmentCreditCardFormBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable fields are tracked, which matches
        // onFieldChange always returning false.
        super(bindingComponent, root, 0
            , (com.google.android.material.textfield.TextInputLayout) bindings[10]
            , (com.dalrotia.amadeuscheckout.util.TextBoundView) bindings[3]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.ProgressBar) bindings[14]
            , (android.widget.ProgressBar) bindings[12]
            , (android.widget.LinearLayout) bindings[0]
            , (com.google.android.material.textfield.TextInputLayout) bindings[16]
            , (com.dalrotia.amadeuscheckout.util.TextBoundView) bindings[5]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[13]
            , (com.google.android.material.textfield.TextInputLayout) bindings[15]
            , (com.dalrotia.amadeuscheckout.util.TextBoundView) bindings[4]
            , (android.widget.TextView) bindings[7]
            , (com.google.android.material.textfield.TextInputLayout) bindings[8]
            , (com.dalrotia.amadeuscheckout.util.TextBoundView) bindings[1]
            , (android.widget.TextView) bindings[11]
            , (com.google.android.material.textfield.TextInputLayout) bindings[9]
            , (com.google.android.material.textfield.TextInputEditText) bindings[2]
            );
        // Clears the tags on the root and the five bound fields; setRootTag then marks the root so
        // that a later bind on this view can find this binding.
        this.cardNumberField.setTag(null);
        this.creditCardForm.setTag(null);
        this.cvvField.setTag(null);
        this.expiryDateField.setTag(null);
        this.holderNameField.setTag(null);
        this.vendorField.setTag(null);
        setRootTag(root);
        // Makes the first executeBindings both fill the fields and install the watchers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 0x2 alone passes both the 0x3 value mask and the 0x2
                // watcher mask in executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit is set, including the initial all-ones value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Only BR.viewmodel is accepted; any other id returns false. A variable of the wrong type
        // fails the cast with ClassCastException.
        if (BR.viewmodel == variableId) {
            setViewmodel((CreditCardPaymentMethodData) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewmodel(CreditCardPaymentMethodData Viewmodel) {
        // The model is stored before the bit is set, so the pass that follows reads the new model;
        // null is allowed and leads to all five fields being set to null.
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that its viewmodel property changed, then schedules the
        // rebind.
        notifyPropertyChanged(BR.viewmodel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Because no observable fields are registered, changes made inside the model do not
        // refresh the views; only setViewmodel or invalidateAll do.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshotting and clearing under the lock means a bit set during this pass schedules a
        // further pass instead of being wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewmodelCardHolderName = null;
        java.lang.String viewmodelCreditCardNumber = null;
        java.lang.String viewmodelExpiryDate = null;
        java.lang.String viewmodelCvv = null;
        java.lang.String viewmodelDisplayVendor = null;
        CreditCardPaymentMethodData viewmodel = mViewmodel;

        // 0x3 covers a new model or a full invalidate. Example: after setViewmodel alone
        // dirtyFlags is 0x1, and 0x1 & 0x3 = 1 so the values are rewritten, but 0x1 & 0x2 = 0 so
        // the watchers are not reinstalled.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null model all five strings stay null, and the fields below are then set
                // to null.
                if (viewmodel != null) {
                    // read viewmodel.cardHolderName
                    viewmodelCardHolderName = viewmodel.getCardHolderName();
                    // read viewmodel.creditCardNumber
                    viewmodelCreditCardNumber = viewmodel.getCreditCardNumber();
                    // read viewmodel.expiryDate
                    viewmodelExpiryDate = viewmodel.getExpiryDate();
                    // read viewmodel.cvv
                    viewmodelCvv = viewmodel.getCvv();
                    // read viewmodel.displayVendor
                    viewmodelDisplayVendor = viewmodel.getDisplayVendor();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            DataBindingKt.setViewValue(this.cardNumberField, viewmodelCreditCardNumber);
            DataBindingKt.setViewValue(this.cvvField, viewmodelCvv);
            DataBindingKt.setViewValue(this.expiryDateField, viewmodelExpiryDate);
            DataBindingKt.setViewValue(this.holderNameField, viewmodelCardHolderName);
            // vendorField is a plain text view, so TextViewBindingAdapter.setText is used; it
            // leaves the text alone when the contents are unchanged.
            TextViewBindingAdapter.setText(this.vendorField, viewmodelDisplayVendor);
        }
        // Watchers are installed only when 0x2 is set, which happens on the constructor's
        // invalidateAll and any later invalidateAll; setTextWatcher removes the watcher it added
        // earlier, so repeated invalidates do not stack them.
        if ((dirtyFlags & 0x2L) != 0) {

            // The three nulls mean no before, on or after callbacks, so only the inverse listener
            // runs after a text change.
            TextViewBindingAdapter.setTextWatcher(this.cardNumberField, null, null, null, cardNumberFieldandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.cvvField, null, null, null, cvvFieldandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.expiryDateField, null, null, null, expiryDateFieldandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.holderNameField, null, null, null, holderNameFieldandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.vendorField, null, null, null, vendorFieldandroidTextAttrChanged);
        }
    }
}
