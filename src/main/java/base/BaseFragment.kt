package base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import java.lang.reflect.ParameterizedType

/**
 * A screen driven by a MessageViewModel: the view model's states of this screen's state type VS
 * reach render, on the main thread, while the view exists. I names the screen's intent type.
 */
abstract class BaseFragment<VS : Any, I, VM : MessageViewModel> : Fragment() {

    abstract val viewModel: VM

    open fun render(viewState: VS) {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        var type = javaClass.genericSuperclass
        while (type !is ParameterizedType) {
            type = (type as Class<*>).genericSuperclass
        }
        val stateType = type.actualTypeArguments[0] as Class<*>
        viewModel.states.observe(viewLifecycleOwner) { state ->
            if (stateType.isInstance(state)) {
                @Suppress("UNCHECKED_CAST")
                render(state as VS)
            }
        }
    }
}

fun logTag(any: Any): String = any.javaClass.simpleName
