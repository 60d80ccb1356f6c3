package models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/**
 * The community models travel in fragment arguments; each one is parcelled as its JSON form.
 */
abstract class JsonParcelable : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(Gson().toJson(this))
    }
}

inline fun <reified T> jsonCreator() = object : Parcelable.Creator<T> {
    override fun createFromParcel(source: Parcel): T = Gson().fromJson(source.readString(), T::class.java)

    override fun newArray(size: Int): Array<T?> = arrayOfNulls(size)
}
