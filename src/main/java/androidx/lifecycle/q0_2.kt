package androidx.lifecycle

/** The merged name the files give ViewModelProvider's types: b_2 is a Factory. */
class q0_2 {
    interface b_2 : ViewModelProvider.Factory
}
