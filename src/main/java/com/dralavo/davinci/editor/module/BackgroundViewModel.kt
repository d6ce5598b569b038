/*
 * Supplies the background picker with its lists and selection state. Lists are kept per category
 * in LiveData cached by getCategoryList. loadBg fills them from the paged material request in the
 * base class, and loadLocalImage fills them with up to ten recent device images read through
 * MediaStore on an IO thread. Each load call returns its own LiveData of LoadStatus: it first
 * posts state 2, then 0 on success or 1 with an error code on failure. The items themselves arrive
 * through the category LiveData, and the chosen item is posted through selectedItem.
 */
package com.dralavo.davinci.editor.module

import android.annotation.SuppressLint
import android.app.Application
import android.content.ContentResolver
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import androidx.collection.ArrayMap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dralavo.davinci.editor.module.bean.BgItem
import com.dralavo.davinci.editor.module.bean.BgResult
import com.dralavo.davinci.editor.module.bean.LockType
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class BackgroundViewModel(context: Application) : BaseEditViewModel(context) {

    /**
     * 当前选中的Item
     */
    var selectedItem: MutableLiveData<BgItem> = MutableLiveData()

    /**
     * 待确认使用的Item
     */
    val pendingItem: MutableLiveData<BgItem> = MutableLiveData()

    /**
     * 所有列表分类
     */
    private val categoryLists = HashMap<String, MutableLiveData<ArrayList<BgItem>>>()

    /**
     * 获取加载状态的本地缓存
     */
    val stateMap = ArrayMap<String, Boolean>()

    /**
     * 网络加载框开启
     */
    val loadingFlag = MutableLiveData<Boolean>()

    /**
     * 通过分类获取列表缓存
     */
    fun getCategoryList(categoryType: String): MutableLiveData<ArrayList<BgItem>> {
        // Creates one LiveData per category key on first use and stores it, so every call with the
        // same key returns the same instance. The UI and a loader therefore share it even if the
        // UI asks first. Both loaders in this class reach it on the main thread.
        return categoryLists[categoryType] ?: MutableLiveData<ArrayList<BgItem>>().apply {
            categoryLists[categoryType] = this
        }
    }

    fun setSelectedItem(item: BgItem?) {
        // postValue lets any thread call this; observers get the item later on the main thread,
        // and if several posts come quickly only the last is delivered.
        selectedItem.postValue(item)
    }

    fun setPendingItem(item: BgItem?) {
    }

    @SuppressLint("CheckResult")
    fun loadLocalImage(categoryType: String): LiveData<LoadStatus> {
        // Each call gets its own status LiveData, so a caller tracks only its own request.
        val dataFlag = MutableLiveData<LoadStatus>()
        val loadingFlag = LoadStatus(2)
        // State 2 is posted before the query starts; the success or failure state posted later
        // replaces it.
        dataFlag.postValue(loadingFlag)
        // The query runs on the IO scheduler and emits at most one result or an error. The
        // subscriber runs on the main thread, which is why catL.value can be set directly. An
        // error reaches the second callback and becomes state 1 with code -999 and the exception
        // message.
        Observable.create<BgResult> { emitter ->
            queryLocalImages(emitter)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ materialRsp ->
                val result = LoadStatus(0, totalPage = 1)
                dataFlag.postValue(result)

                val catL = this@BackgroundViewModel.getCategoryList(categoryType)
                // If the category already holds a list, the local images are appended to it in
                // place; otherwise the result's list becomes the value.
                if (catL.value != null) {
                    catL.value?.addAll(materialRsp.list ?: ArrayList())
                } else {
                    catL.value = materialRsp?.list
                }
                // An in-place addAll changes the list without a LiveData emission, so posting the
                // same instance again is what notifies observers.
                catL.postValue(catL.value)
            }, { error ->
                dataFlag.postValue(LoadStatus(1, -999, error.message))
            })
        return dataFlag
    }

    /**
     * 加载网络图片列表
     * @param categoryType 分类ID
     * @param page 页码
     */
    fun loadBg(categoryType: String, page: Int): LiveData<LoadStatus> {
        val dataFlag = MutableLiveData<LoadStatus>()
        val loadingFlag = LoadStatus(2)
        dataFlag.postValue(loadingFlag)
        // Runs on the main thread; loadCuteList switches to IO only for the request, so the list
        // updates below happen on main.
        viewModelScope.launch(Dispatchers.Main) {
            // Requests the "BgImg" source with the default page size of 10, sending categoryType
            // as the type filter.
            val rsp = loadCuteList("BgImg", page, type = categoryType)
            // Success needs a non-null response with data and code 0. A null response or any
            // nonzero code, such as -925 from a request that threw, goes to the failure branch.
            if (rsp != null && rsp.data != null && rsp.code == 0) {
                val result = LoadStatus(
                    0,
                    totalPage = rsp.data?.totalPageCount ?: 0
                )
                dataFlag.postValue(result)
                val catList = getCategoryList(categoryType)
                // Page 1 empties the cached list so a refresh replaces it instead of extending it;
                // later pages append. If no list exists yet, clear does nothing.
                if (page == 1) {
                    catList.value?.clear()
                }
                if (catList.value != null) {
                    // Each material becomes a BgItem; locked materials take AD_LOCK's biRequired
                    // value and the rest take NONE's. A missing data list appends nothing.
                    catList.value?.addAll(rsp.data?.list?.map {
                        BgItem().apply {
                            id = it.id.toString()
                            bgUrl = it.imgUrl
                            coverUrl = it.cover
                            maskUrl = it.maskUrl
                            biRequired = if (it.hadLock()) LockType.AD_LOCK.biRequired else LockType.NONE.biRequired
                        }
                    } ?: arrayListOf())
                    catList.postValue(catList.value)
                } else {
                    // With no existing list, the mapped result is stored directly, and setValue
                    // already notifies observers. If the mapped list is not an ArrayList, the cast
                    // gives null and an empty list is stored.
                    catList.value = (rsp.data?.list?.map {
                        BgItem().apply {
                            id = it.id.toString()
                            bgUrl = it.imgUrl
                            coverUrl = it.cover
                            maskUrl = it.maskUrl
                            biRequired = if (it.hadLock()) LockType.AD_LOCK.biRequired else LockType.NONE.biRequired
                        }
                    } as? ArrayList<BgItem>) ?: arrayListOf()
                }
            } else {
                // For example, a request that threw gives code -925 from loadCuteList, while a
                // null response gives -1.
                val result =
                    LoadStatus(1, rsp?.code ?: -1, rsp?.msg)
                dataFlag.postValue(result)
            }
        }
        return dataFlag
    }

    /**
     * 查询本地相册图片
     */
    private fun queryLocalImages(emitter: ObservableEmitter<BgResult>) {
        try {
            val contentResolver = appContext.contentResolver
            val mimeTypeJPEG = "image/jpeg"
            val mimeTypePNG = "image/png"
            val selectionArgs = arrayOf(mimeTypeJPEG, mimeTypePNG)
            val projects = arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME
            )

            // API 30 and above pass filtering, paging and sorting as Bundle query arguments and
            // keep rows with _size > 0, with no MIME filter. Older versions filter to JPEG and PNG
            // and put the limit and offset into the sort string. Both return at most 10 rows,
            // newest modified first.
            val cursor = if (Build.VERSION.SDK_INT >= 30) {
                val queryArgs = Bundle().apply {
                    // 查询过滤的sql语句
                    putString(ContentResolver.QUERY_ARG_SQL_SELECTION, "_size > ?")
                    putInt(ContentResolver.QUERY_ARG_LIMIT, 10) // 去前面10条
                    putInt(ContentResolver.QUERY_ARG_OFFSET, 0) // 从第0条数据开始取
                    // 查询语句查询第一个"?"占位符的值，查询大于0的数据
                    putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, arrayOf("0"))
                    // 按照修改日期排序
                    putStringArray(
                        ContentResolver.QUERY_ARG_SORT_COLUMNS,
                        arrayOf(MediaStore.Images.Media.DATE_MODIFIED)
                    )
                    putInt(
                        ContentResolver.QUERY_ARG_SORT_DIRECTION,
                        ContentResolver.QUERY_SORT_DIRECTION_DESCENDING
                    )
                }
                contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projects,
                    queryArgs,
                    null
                )
            } else {
                contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projects,
                    "mime_type=? or mime_type=?",
                    selectionArgs,
                    "date_modified desc limit 10 offset 0"
                )
            }

            val localImgList = BgResult().apply { list = ArrayList() }
            if (cursor != null) {
                // 循环获取图片
                while (cursor.moveToNext()) {
                    val id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID))
                    val title = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME))?:""
                    // Below API 29 the path comes from the DATA column. From 29 on, a content URI
                    // is built from the row ID: ID 42 gives the external images URI with /42
                    // appended.
                    val path = if (Build.VERSION.SDK_INT < 29) {
                        cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
                    } else {
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(id.toString()).build().toString()
                    }

                    val item = BgItem().apply {
                        this.id = id.toString()
                        this.title = title
                        // extra 用于存储占位
                        this.extra = path
                        this.itemType = 3
                    }

                    localImgList.list!!.apply {
                        add(item)
                    }
                }
                cursor.close()
            }
            // totalCount is the number of rows read, 0 to 10. placeholder receives 1 when at least
            // one image was found and 0 otherwise.
            localImgList.totalCount = localImgList.list!!.size
            val op = if (localImgList.totalCount > 0) 1 else 0
            localImgList.placeholder(op)
            emitter.onNext(localImgList)
        } catch (e: Exception) {
            // An exception during the query or while reading rows goes to onError instead of being
            // thrown on the IO thread.
            emitter.onError(e)
        }
    }
}
