/*
 * Loads the list of cover options for a folder in the background and saves the cover the user
 * picks. restoreState keeps the folder from the bundle, builds the list on the io scheduler, and
 * delivers it to the view on the main thread. Its subscription goes into compositeDisposable.
 * showSelectedCover does nothing until restoreState has stored a folder. After that it sets the
 * cover, saves the folder and posts a cover-updated event.
 */
package app.cover

import android.content.Context
import android.os.Bundle

import app.mvp.BasePresenter

import app.files.FolderCoverConstants
import app.vault.PrivateFolderManager

import events.EventMessage
import events.EventType

import app.files.FolderItem as PrivateFolder

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import utils.Logger

class CoverPresenterImpl<V : CoverListView>(context: Context) : BasePresenter<V>(context),
    CoverPickerView<V> {
	private var privateFolder: PrivateFolder? = null
	override fun showSelectedCover(cover: String) {
		privateFolder?.run {
			coverImage = cover
			PrivateFolderManager.INSTANCE.updateFolder(context, this)
			val folderCoverUpdatedEvent = EventMessage(EventType.PRIVATE_FOLDER_COVER_UPDATED)
			folderCoverUpdatedEvent.setData(this)
			EventBus.getDefault().post(folderCoverUpdatedEvent)
		}
	}

	override fun restoreState(bundle: Bundle?) {
		showLoading()
		if (bundle != null && bundle.containsKey("EXTRA_PRIVATE_FOLDER")) {
			privateFolder = bundle.getSerializable("EXTRA_PRIVATE_FOLDER") as PrivateFolder
			val subscribe = Single.create<List<String>> { emitter ->
				val list = PrivateFolderManager.INSTANCE.listItems(context, privateFolder!!)
					.filter { it.type == 1 || it.type == 2 }
					.map { it.parentPath }
				// Default covers first, then the distinct paths of the folder's items of type 1 or 2
				val covers = ArrayList<String>()
				covers.addAll(FolderCoverConstants.covers.coverKeys)
				// For example, two default keys plus item paths "a", "a", "b" give four entries:
				// the two keys, then "a", "b".
				covers.addAll(list.distinct())
				emitter.onSuccess(covers)
			}
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe({ covers ->
					hideLoading()
					// The result can arrive after the view has gone, so it is only delivered while
					// a view is still attached.
					if (isViewAttached) {
						view!!.showCovers(covers!!)
					}
				}, { throwable ->
					hideLoading()
					// On failure the loading indicator is still hidden, but the view never
					// receives a list.
					Logger.error(throwable)
				})
			compositeDisposable.add(subscribe)
		}
	}
}
