/*
 * Lets the user pick a card expiry month and year with two NumberPickers in a plain Dialog and
 * hands the pick to a DatePickerResult callback. onCreate fills the pickers, preselects the given
 * month and year when present, and wires the OK and Cancel buttons. setDatePickerResult must be
 * called before either button is pressed for the callback to fire. OK reports a 1-based month and
 * a four-digit year, Cancel reports close, and both then dismiss the dialog.
 */
package com.dalrotia.amadeuscheckout.views.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.NumberPicker
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.FragmentActivity
import com.dalrotia.amadeuscheckout.R
import java.util.Calendar

internal class ExpiryDatePicker(
        activity: FragmentActivity,
        private var selectedMonth: Int?,
        private var selectedYear: Int?): Dialog(activity), View.OnClickListener
{
    private var datePickerResult : DatePickerResult ?= null
    // Labels shown by the month picker; the picker's values are the indices 0 to 11, so index 0
    // displays "01".
    private val months = arrayOf("01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.expiry_date_picker)
        findViewById<NumberPicker>(R.id.monthNumberPicker).displayedValues = months
        findViewById<NumberPicker>(R.id.monthNumberPicker).maxValue = months.size - 1
        findViewById<NumberPicker>(R.id.monthNumberPicker).minValue = 0
        if(selectedMonth != null){
            // selectedMonth is 1-based, so a stored 3 selects index 2, which displays "03".
            findViewById<NumberPicker>(R.id.monthNumberPicker).value = selectedMonth!! - 1
        } else {
            // Calendar.MONTH is already 0-based, so it maps straight onto a picker index.
            findViewById<NumberPicker>(R.id.monthNumberPicker).value = Calendar.getInstance().get(Calendar.MONTH)
        }

        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        // The years offered run from the current year to fifteen years later.
        findViewById<NumberPicker>(R.id.yearNumberPicker).maxValue = currentYear + 15
        findViewById<NumberPicker>(R.id.yearNumberPicker).minValue = currentYear
        if (selectedYear != null){
            val minValue = findViewById<NumberPicker>(R.id.yearNumberPicker).minValue
            val maxValue = findViewById<NumberPicker>(R.id.yearNumberPicker).maxValue
            // Expands a two-digit year to the full year shown in the picker
            for (i in minValue..maxValue) {
                // Matches on the last two digits, so a stored 7 becomes the first year in range
                // ending in 07; if no year matches, selectedYear keeps its two-digit value.
                if((i % 100) == selectedYear) {
                    selectedYear = i
                    break
                }
            }
            findViewById<NumberPicker>(R.id.yearNumberPicker).value = selectedYear!!
        }
        findViewById<NumberPicker>(R.id.monthNumberPicker).wrapSelectorWheel = false
        findViewById<NumberPicker>(R.id.yearNumberPicker).wrapSelectorWheel = false

        findViewById<AppCompatButton>(R.id.exp_date_cancel).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                datePickerResult?.close()
                dismiss()
            }
        })

        findViewById<AppCompatButton>(R.id.exp_date_ok).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Converts the picker index back to a 1-based month, so index 11 gives 12.
                selectedMonth = findViewById<NumberPicker>(R.id.monthNumberPicker).value + 1
                selectedYear = findViewById<NumberPicker>(R.id.yearNumberPicker).value
                if(datePickerResult != null) {
                    datePickerResult?.datePickerResult(
                        findViewById<NumberPicker>(R.id.monthNumberPicker).value + 1,
                        findViewById<NumberPicker>(R.id.yearNumberPicker).value
                    )
                }
                dismiss()
            }
        })
    }

    fun setDatePickerResult(datePickerResult: DatePickerResult){
        this.datePickerResult = datePickerResult
    }

    interface DatePickerResult {
        fun datePickerResult(month : Int, year : Int)
        fun close()
    }
    override fun onClick(v: View?) {}
}
