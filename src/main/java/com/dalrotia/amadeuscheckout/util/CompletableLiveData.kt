package com.dalrotia.amadeuscheckout.util

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * A LiveData whose observers are removed after they receive a value posted through postLastValue.
 * Every value is wrapped with a completion flag and held only in the inner MutableLiveData, which
 * all observers are attached to. The outer LiveData's own value is never set by these methods.
 */
class CompletableLiveData<T> : LiveData<T>() {
    private var wrappedLiveData = MutableLiveData<CompleteWrapper<T>>()

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>){
        wrappedLiveData.observe(owner, object : Observer<CompleteWrapper<T>> {

            override fun onChanged(t: CompleteWrapper<T>?) {

                if(t != null){

                    observer.onChanged(t.value)
                    // An observer that registers after the last value was posted still gets it
                    // replayed once, and is then removed.
                    if(t.isComplete){
                        wrappedLiveData.removeObserver(this)
                    }

                }
            }
        })
    }

    fun postLastValue(value : T) {

        // Posts made before the main thread runs are merged into the most recent one, so a last
        // value posted after them is still delivered.
        wrappedLiveData.postValue(CompleteWrapper(value, true))
    }

    public override fun postValue(value : T) {

        wrappedLiveData.postValue(CompleteWrapper(value, false))
    }

    @MainThread
    public override fun setValue(value : T) {

        wrappedLiveData.value = CompleteWrapper(value, false)
    }
}
