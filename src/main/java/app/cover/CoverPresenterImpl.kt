package app.cover

import android.content.Context
import android.os.Bundle

import app.mvp.BasePresenter

import data.FolderRepository

import events.EventType
import events.VaultEvent

import models.DefaultCovers
import models.PrivateFolder

import nc.o_2

class CoverPresenterImpl<V : CoverListView>(context: Context) : BasePresenter<V>(context),
    CoverPickerView<V> {
	private var privateFolder: PrivateFolder? = null
	/**
	 * Does nothing until restoreState has found a folder in the bundle.
	 */
	override fun showSelectedCover(cover: String) {
		privateFolder?.run {
			coverImage = cover
			FolderRepository.removeFolder(mContext, this)
			val folderCoverUpdatedEvent = VaultEvent(EventType.PRIVATE_FOLDER_COVER_UPDATED)
			folderCoverUpdatedEvent.setData(this)
			cf.c_2.c().k(folderCoverUpdatedEvent)
		}
	}

	override fun restoreState(bundle: Bundle?) {
		hideLoading()
		// Without the folder key nothing is loaded and the view never gets covers.
		if (bundle != null && bundle.containsKey("EXTRA_PRIVATE_FOLDER")) {
			privateFolder = bundle.getSerializable("EXTRA_PRIVATE_FOLDER") as PrivateFolder
			val subscribe = o_2.b<List<String>> { emitter ->
				val list = FolderRepository.listItems(mContext, privateFolder!!)
					.filter { it.type == 1 || it.type == 2 }
					.map { it.parentPath }
				// Default covers first, then the distinct paths of the folder's items of type 1 or 2
				val covers = ArrayList<String>()
				covers.addAll(DefaultCovers.list())
				// Paths are deduplicated, so three items sharing one parentPath add a single
				// cover.
				covers.addAll(list.distinct())
				emitter.onSuccess(covers)
			}
				.l(jd.a_2.b())
				.h(pc.a_2.a())
				.j({ covers ->
					showLoading()
					// The view may have detached before loading finished, so the result is then
					// dropped.
					if (isViewAttached) {
						view!!.showCovers(covers!!)
					}
				}, { throwable ->
					showLoading()
					gc.b_2.c(throwable)
				})
			compositeDisposable.b(subscribe)
		}
	}
}
