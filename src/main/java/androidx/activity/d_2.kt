package androidx.activity

import android.app.Activity
import android.app.Application
import android.media.MediaCodec
import android.os.Build
import android.os.Handler
import android.view.Surface

import androidx.appcompat.widget.Toolbar
import androidx.camera.camera2.internal.Camera2CameraImpl
import androidx.camera.camera2.internal.ProcessingCaptureSession
import androidx.camera.camera2.internal.a0_2
import androidx.camera.camera2.internal.s1_2
import androidx.camera.camera2.internal.w1_2
import androidx.camera.camera2.internal.z1_2
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.SurfaceRequest
import androidx.camera.core.d0_2
import androidx.camera.core.impl.DeferrableSurface
import androidx.camera.core.s0_2
import androidx.compose.ui.text.input.TextInputServiceAndroid
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.room.j_2

import com.google.android.exoplayer2.drm.DefaultDrmSession
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.DrmSession
import com.google.android.exoplayer2.source.hls.m_2
import com.google.android.exoplayer2.source.p_2
import com.google.common.collect.ImmutableCollection
import com.google.common.collect.ImmutableList
import com.google.common.collect.n_2

import h4.i_2

import java.util.ArrayList
import java.util.Arrays
import java.util.LinkedHashSet
import java.util.concurrent.ExecutorService

import m4.c0_2
import m4.y0_2

import o5.o_2

import r.x_2

/**
 * One Runnable type for many posted actions: each constructor fixes c to pick the branch in run,
 * and d holds that branch's target.
 */
class d_2 : Runnable {
	val c: Int
	val d: Any

	override fun run() {
		if (c == 0) {
			val activity = d as ComponentActivity
			activity.invalidateMenu()
		} else if (c == 1) {
			val toolbar = d as Toolbar
			toolbar.o()
		} else if (c == 2) {
			val adtsReader = d as w.e_2
			adtsReader.a()
		} else if (c == 3) {
			val cohsb = d as Camera2CameraImpl.f_2.b_2
			Camera2CameraImpl.f_2.b_2.a(cohsb)
		} else if (c == 4) {
			val cohsb = d as a0_2.c_2
			cohsb.h.c()
		} else if (c == 5) {
			val set = d as LinkedHashSet<s1_2>
			val values: MutableIterator<s1_2> = set.iterator()
			while (values.hasNext()) {
				val surfaceConfig = values.next()
				val entry = surfaceConfig.b()
				entry.n(surfaceConfig)
			}
		} else if (c == 6) {
			val processingCaptureSession = d as ProcessingCaptureSession
			androidx.camera.core.impl.g_2.a(processingCaptureSession.f)
		} else if (c == 7) {
			val deferrableSurface = d as DeferrableSurface
			(ProcessingCaptureSession.r as ArrayList<DeferrableSurface>).remove(deferrableSurface)
		} else if (c == 8) {
			val session = d as w1_2
			session.r(session)
		} else if (c == 9) {
			val session = d as z1_2
			z1_2.v(session)
		} else if (c == 10) {
			// Only field b of the target is passed on.
			val executor = (d as x_2.a_2).b
			r.e_2.a(executor)
		} else if (c == 11) {
			val resolvable = d as CallbackToFutureAdapter.a_2<Any>
			// Completes the adapter with a null result.
			resolvable.a(null)
		} else if (c == 12) {
			val executorService = d as ExecutorService
			executorService.shutdown()
		} else if (c == 13) {
			val request = d as d0_2.i_2
			// Fails the request with a cancellation error instead of leaving it pending.
			request.b(ImageCaptureException(0, "Request is canceled", null))
		} else if (c == 14) {
			val processor = d as s0_2
			// The lock and the o flag make the close and release steps run at most once, even if
			// this action runs more than once.
			synchronized(processor.m) {
				if (!processor.o) {
					processor.p.close()
					processor.q.release()
					processor.v.a()
					processor.o = true
				}
			}
		} else if (c == 15) {
			val surfaceRequest = d as SurfaceRequest
			surfaceRequest.e_4.cancel(true)
		} else if (c == 16) {
			val surface = d as Surface
			surface.release()
		} else if (c == 17) {
			val config = d as androidx.camera.core.impl.d_2.b_2
			(config as Camera2CameraImpl.d_2).a()
		} else if (c == 18) {
			val cameraView = d as androidx.camera.view.d_2
			// Calling a and then clearing g means a second run finds null and does nothing.
			if (cameraView.g != null) {
				val controller = cameraView.g as c0.b_2?
				controller!!.a()
				cameraView.g = null
			}
		} else if (c == 19) {
			val state = d as androidx.compose.material.ripple.g_2
			androidx.compose.material.ripple.g_2.a(state)
		} else if (c == 20) {
			val service = d as TextInputServiceAndroid
			service.h()
			service.k.D(true)
		} else if (c == 21) {
			val activity = d as Activity
			var success = true
			// A finishing activity is left alone and is not recreated.
			if (!activity.isFinishing) {
				// From API 28 a plain recreate is used and the reflective path is skipped.
				if (Build.VERSION.SDK_INT >= 28) {
					activity.recreate()
				} else if ((!q1.f_2.a() || q1.f_2.f != null) && (q1.f_2.e != null || q1.f_2.d != null)) {
					try {
						val instrumentation = q1.f_2.c.get(activity)
						if (instrumentation != null) {
							val currentActivityThread = q1.f_2.b.get(activity)
							if (currentActivityThread != null) {
								val application: Application = activity.application
								val lifecycleCallbacks = q1.f_2.a_2(activity)
								application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
								val mainHandler: Handler = q1.f_2.g
								// The callbacks are registered before the restart call, so they
								// see the recreated activity's lifecycle.
								mainHandler.post(q1.c_2(lifecycleCallbacks, instrumentation))
								try {
									if (q1.f_2.a()) {
										q1.f_2.f!!.invoke(
											currentActivityThread,
											instrumentation,
											null,
											null,
											0,
											false,
											null,
											null,
											false,
											false
										)
									} else {
										activity.recreate()
									}
								} finally {
									// Posted in finally, so the cleanup is queued even if the
									// reflective invoke throws.
									mainHandler.post(q1.d_2(application, lifecycleCallbacks))
								}
							} else {
								success = false
							}
						} else {
							success = false
						}
					} catch (e: Throwable) {
						success = false
					}
				} else {
					success = false
				}
				// Every failed branch falls back to the plain recreate.
				if (!success) {
					activity.recreate()
				}
			}
		} else if (c == 22) {
			val state = d as j_2
			// Locks state first and then h; other code holding both should take them in this
			// order.
			synchronized(state) {
				state.f_4 = false
				val loadingArray = state.h
				synchronized(loadingArray) {
					java.util.Arrays.fill(loadingArray.b, false)
					loadingArray.d = true
				}
			}
		} else if (c == 23) {
			val baseQuirk = d as i_2
			baseQuirk.d.a(androidx.camera.camera2.internal.g_2(baseQuirk))
		} else if (c == 24) {
			val messageQueueClosedException = d as y0_2
			messageQueueClosedException.d()
		} else if (c == 25) {
			val session = d as DefaultDrmSessionManager.d_2
			// The e flag makes this release run once, and the session is also removed from the
			// manager's set o.
			if (!session.e) {
				val drmSession: DrmSession? = session.d
				drmSession?.b(session.c)
				session.`this$0`.o.remove(session)
				session.e = true
			}
		} else if (c == 26) {
			val session = d as DefaultDrmSession
			session.b(null)
		} else if (c == 27) {
			val mediaCodec = d as MediaCodec
			mediaCodec.start()
		} else if (c == 28) {
			val playlistRefresherTask = d as m_2.b_2
			(playlistRefresherTask as com.google.android.exoplayer2.source.hls.j_2).p()
		} else {
			val extractor = d as com.google.android.exoplayer2.source.rtsp.f_2
			// Returns early if u1 is set or the tracks are already built.
			if (extractor.u1 || extractor.v1) {
				return
			} else {
				// If any sample queue has no format yet, this returns without setting v1, so a
				// later run can still build the tracks.
				for (i in 0 until extractor.g.size) {
					if (extractor.g[i].c.t() == null) {
						return
					}
				}
				// Set before building, so the track list is built at most once.
				extractor.v1 = true
				val tracks = ImmutableList.copyOf<Any>(extractor.g)
				// One track group per sample queue, gathered into a growable array
				n_2.b(4, "initialCapacity")
				var elements = arrayOfNulls<Any>(4)
				var size = 0
				for (track in tracks) {
					val sampleQueue: p_2 = (track as com.google.android.exoplayer2.source.rtsp.f_2.e_2).c
					val format: c0_2 = sampleQueue.t()!!
					val trackGroup = o_2(format)
					val newSize = size + 1
					if (elements.size < newSize) {
						elements = Arrays.copyOf(elements, ImmutableCollection.b_2.a(elements.size, newSize))
					}
					elements[size] = trackGroup
					size = newSize
				}
				// Only the first size slots are wrapped, so unused capacity is left out.
				extractor.x = ImmutableList.asImmutableList(elements, size)
				extractor.q!!.j(extractor)
			}
		}
	}

	constructor(target: Activity) {
		c = 21
		this.d = target
	}

	constructor(target: MediaCodec) {
		c = 27
		this.d = target
	}

	constructor(target: Surface) {
		c = 16
		this.d = target
	}

	constructor(target: ComponentActivity) {
		c = 0
		this.d = target
	}

	constructor(target: Toolbar) {
		c = 1
		this.d = target
	}

	constructor(target: Camera2CameraImpl.f_2.b_2) {
		c = 3
		this.d = target
	}

	constructor(target: ProcessingCaptureSession) {
		c = 6
		this.d = target
	}

	constructor(target: a0_2.c_2) {
		c = 4
		this.d = target
	}

	constructor(target: w1_2) {
		c = 8
		this.d = target
	}

	constructor(target: z1_2) {
		c = 9
		this.d = target
	}

	constructor(target: SurfaceRequest) {
		c = 15
		this.d = target
	}

	constructor(target: d0_2.i_2) {
		c = 13
		this.d = target
	}

	constructor(target: DeferrableSurface) {
		c = 7
		this.d = target
	}

	constructor(target: androidx.camera.core.impl.d_2.b_2) {
		c = 17
		this.d = target
	}

	constructor(target: s0_2) {
		c = 14
		this.d = target
	}

	constructor(target: androidx.camera.view.d_2) {
		c = 18
		this.d = target
	}

	constructor(target: androidx.compose.material.ripple.g_2) {
		c = 19
		this.d = target
	}

	constructor(target: TextInputServiceAndroid) {
		c = 20
		this.d = target
	}

	constructor(target: CallbackToFutureAdapter.a_2<*>) {
		c = 11
		this.d = target
	}

	constructor(target: DefaultDrmSession) {
		c = 26
		this.d = target
	}

	constructor(target: DefaultDrmSessionManager.d_2) {
		c = 25
		this.d = target
	}

	constructor(target: m_2.b_2) {
		c = 28
		this.d = target
	}

	constructor(target: com.google.android.exoplayer2.source.rtsp.f_2) {
		c = 29
		this.d = target
	}

	constructor(target: i_2) {
		c = 23
		this.d = target
	}

	constructor(target: LinkedHashSet<*>) {
		c = 5
		this.d = target
	}

	constructor(target: ExecutorService) {
		c = 12
		this.d = target
	}

	constructor(target: y0_2) {
		c = 24
		this.d = target
	}

	constructor(target: x_2.a_2) {
		c = 10
		this.d = target
	}

	constructor(target: w.e_2) {
		c = 2
		this.d = target
	}

}
