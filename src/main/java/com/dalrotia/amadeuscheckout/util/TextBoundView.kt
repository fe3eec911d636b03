package com.dalrotia.amadeuscheckout.util

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.R
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * An EditText bound to a String value.
 * Values set from outside the widget are displayed using an optional [Converter] to display the String
 * value as a nice String.
 * Validation can be done using a [Validator]; its error is shown on the enclosing [TextInputLayout] if there is one.
 */
class TextBoundView : TextInputEditText {
    var validator: Validator? = null
    var converter: Converter<String, String>? = null
    var owner: LifecycleOwner? = null
    private var _validity = MutableLiveData<Validity>()
    val validity: LiveData<Validity>
        get() = _validity
    var displayError: Boolean = true
        set(value) {
            field = value
            updateErrorDisplay()
        }
    var isTouched = false
    private var fieldError: String? = null
        set(value) {
            field = value
            updateErrorDisplay()
        }
    
    private fun updateErrorDisplay() {
        // With displayError off, the error is hidden but fieldError is kept, so turning it back on
        // shows it again.
        val value = if (displayError) fieldError else null
        // The error goes on the enclosing TextInputLayout when it is the grandparent, otherwise on
        // the field itself.
        if (this.parent != null && this.parent.parent is TextInputLayout) {
            (this.parent.parent as TextInputLayout).error = null
            (this.parent.parent as TextInputLayout).error = value
        } else {
            this.error = value
        }
    }
    
    /**
     * Generates the (Context) and (Context, AttributeSet) constructors used when inflating, with
     * the default editTextStyle.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs, R.attr.editTextStyle)
    
    fun display(newValue: String) {
        var valueToDisplay = newValue
        converter?.run {
            valueToDisplay = this.toView(newValue)
        }
        // A caret at the end stays at the end of the new text; otherwise its index is kept, e.g.
        // index 3 stays 3, up to the new text's end.
        val caretPosition = selectionStart
        val isCaretAtEnd = caretPosition == text.toString().length
        setText(valueToDisplay)
        if (isCaretAtEnd) {
            setSelection(valueToDisplay.length)
        } else {
            setSelection(minOf(caretPosition, valueToDisplay.length))
        }
    }
    
    private var validityObserver: Observer<Validity>? = null
    
    /**
     * validityObserver marks the latest validation; results from earlier calls are dropped.
     */
    fun validate(newValue: String) {
        validator?.let { fieldValidator ->
            owner?.let { fieldOwner ->
                val originalValidityObserver = object : Observer<Validity> {
                    override fun onChanged(validity: Validity?) {
                        // Ignore results of a validation that has been superseded by a newer one
                        if (validityObserver === this) {
                            // postValue accepts calls from any thread but delivers only the latest
                            // value.
                            _validity.postValue(validity)
                            if (validity?.onGoing == false) {
                                fieldError = if (!validity.isValid) {
                                    context.getString(validity.errorMessage, validity.errorMessageArgs)
                                } else null
                                updateErrorDisplay()
                                // After the final result, later emissions from the same validation
                                // are ignored.
                                validityObserver = null
                            }
                        }
                    }
                }
                validityObserver = originalValidityObserver
                fieldValidator.isValid(newValue, fieldOwner, originalValidityObserver)
            }
        }
    }
}
