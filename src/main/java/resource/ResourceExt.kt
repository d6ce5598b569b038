package resource

import com.dralavo.commonutil.system.RuntimeContext

/** The string resource with this id, from the app context. */
fun Int.str(): String = RuntimeContext.getContext().getString(this)
