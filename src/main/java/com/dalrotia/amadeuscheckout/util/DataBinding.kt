/*
 * Binding adapters for the two-way tmodel attribute of TextBoundView. A text change fires the
 * inverse listener, which reads the model value back through the view's converter. If the
 * converter would display the text differently, the view is redrawn and validation is skipped.
 * Values pushed from the app are displayed and, when not empty, validated with errors shown.
 */
package com.dalrotia.amadeuscheckout.util

import android.util.Log
import androidx.databinding.BindingAdapter
import androidx.databinding.InverseBindingAdapter
import androidx.databinding.InverseBindingListener

//---------------------------------------------------------------------------------------
// DataBinding : Attribute Adapters
//---------------------------------------------------------------------------------------

@InverseBindingAdapter(attribute = "tmodel")
fun getModelValue(view: TextBoundView): String {

    val viewValue = view.text.toString()
    var modelValue = viewValue

    view.converter?.let{
        //complex manipulation with two way conversion!!
        val displayed = it.toView(viewValue)

        modelValue = it.toModel(viewValue)

        // Example with the card converter: typed 41111 displays as 4111 1. The view is redrawn and
        // 41111 is returned without validating or setting isTouched.
        if(viewValue != displayed) {
            view.display(displayed)
            return modelValue
        }else
        //validation only for one part.
            view.validate(modelValue)
    }?: view.validate(modelValue)

    view.isTouched = true

    return modelValue
}

@BindingAdapter("tmodelAttrChgd_forced")
fun handleBoundValueChange(view: TextBoundView, attrChange: InverseBindingListener) {

    view.afterTextChanged {
        // triggers inverse binding adapter
        attrChange.onChange()
    }

}

@BindingAdapter("tmodel_fromApp")
fun setViewValue(view: TextBoundView, newValue: String) {
    Log.d("TextBoundView ", "Initializing the view value")
    view.display(newValue)
    // Empty values pushed from the app are only displayed, without being validated or turning on
    // error display.
    if(view.text.toString().isNotEmpty()){
        view.displayError = true
        view.validate(newValue)
    }

}
