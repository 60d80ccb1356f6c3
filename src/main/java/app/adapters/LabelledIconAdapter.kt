/*
 * Shows one row per entry of a LinkedHashMap, using the key as a drawable resource id placed at
 * the text's start and the value as the text. Rows follow the map's insertion order, taken once
 * when the adapter is built.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import databinding.LabelItemBinding
import java.util.ArrayList
import java.util.LinkedHashMap

class LabelledIconAdapter(
    private val activity: AppCompatActivity,
    private val linkedHashMap: LinkedHashMap<Int, String>
) : RecyclerView.Adapter<LabelledIconAdapter.LabelViewHolder>() {
    /**
     * Snapshot of the map's keys, filled once by init; keys added to the map later never appear.
     * It is declared above init so it exists before init runs.
     */
    private val keys = ArrayList<Int>()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelViewHolder {
        val view = LabelItemBinding.inflate(LayoutInflater.from(activity), parent, false)
        return LabelViewHolder(view)
    }

    override fun onBindViewHolder(holder: LabelViewHolder, position: Int) {
        // The key at this position drives both the text lookup and the icon, so text and icon
        // always come from the same map entry.
        val label = linkedHashMap.get(keys.get(position))
        holder.binding.label.text = label
        holder.binding.label.setCompoundDrawablesWithIntrinsicBounds(keys.get(position), 0, 0, 0)
    }

    override fun getItemCount(): Int {
        return keys.size
    }

    class LabelViewHolder(val binding: LabelItemBinding) : RecyclerView.ViewHolder(
        binding.getRoot()
    )

    init {
        keys.addAll(linkedHashMap.keys)
    }
}
