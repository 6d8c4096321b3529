/*
 * Runs one of seventeen numbered behaviours, or a final fallback, as a single one-argument
 * function. The integer branch is fixed at construction and picks the behaviour. capture and extra
 * are cast to whatever that branch expects, so a mismatched pairing fails with a
 * ClassCastException only when the lambda is invoked. The behaviours cover request builders
 * (removing or adding an Authorization header), plugin and navigation option setup, forwarding a
 * file signal, draining a DataStore message queue, swapping a lifecycle observer, name-based class
 * and member lookup, completing a future, and chaining two callbacks.
 */
package app.dispatch2

import ac.t
import androidx.compose.runtime.State
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.lifecycle.LifecycleOwner
import bb.i0_2
import c9.i_2
import c9.t0_2
import ce.z_2
import com.google.android.gms.internal.ads.cw0
import com.google.android.gms.internal.measurement.l4_2
import d9.g_2
import e5.j0
import gd.m_2
import ha.h_2
import hb.k0_2
import i8.n_2
import i8.o_2
import java.io.File
import java.util.concurrent.CancellationException
import k9.f
import k9.v_2
import kb.b0_2
import kb.n0_2
import kotlin.jvm.internal.Lambda
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import ld.d0
import ld.h0
import ld.u_2
import nd.k_2
import nd.r
import app.core.l0_2

/**
 * One-argument lambda whose body is selected by [branch]; [capture] and [extra]
 * hold the values captured by the selected body.
 */
class BranchLambda : Lambda<Any?>, (Any?) -> Any? {
  /**
   * Selects the case run by invoke. Any value outside 0..16 falls through to the final builder
   * branch.
   */
  val branch: Int
  /**
   * Meaning depends on branch, and so does that of extra; neither is checked until invoke casts
   * them.
   */
  val capture: Any?
  val extra: Any?

  constructor(api: o_2, block: (Any?) -> Any?) : super(1) {
    // Builds the branch 2 lambda, which adds a bearer Authorization header and then runs block on
    // the same builder.
    branch = 2
    capture = api
    extra = block
  }

  /**
   * The caller must pass capture and extra of the types that the chosen branch casts to.
   */
  constructor(branch: Int, capture: Any?, extra: Any?) : super(1) {
    this.branch = branch
    this.capture = capture
    this.extra = extra
  }

  /**
   * The OptIn covers javaType in branch 1; the suppression covers the unchecked casts of map, list
   * and function values.
   */
  @Suppress("UNCHECKED_CAST")
  @OptIn(ExperimentalStdlibApi::class)
  override fun invoke(arg: Any?): Any? {
    return when (branch) {
      0 -> (capture as n8.d_2).h(arg as a_2, extra)
      1 -> {
        // Branch 1 drops any Authorization entry from the header map before l6.b_2.o applies
        // capture, then stores extra as the body.
        val builder = arg as g9.d_2
        builder.b = v_2.c
        val headers = builder.c
        (headers.x as MutableMap<String, *>).remove("Authorization")
        l6.b_2.o(builder, capture as f)
        builder.d = extra as z_2
        // typeOf keeps the full reified type, so u9.a_2 receives the KClass, the Java reflection
        // Type and the KType together.
        val bodyType = typeOf<z_2>()
        builder.b(u9.a_2(z_2::class, bodyType.javaType, bodyType))
        Unit
      }
      2 -> {
        val builder = arg as g9.d_2
        val api = capture as o_2
        // A non-null api.d is used directly; only when it is null is the token looked up from the
        // client.
        val token: String = api.d ?: run {
          val client = api.c as d_2
          // Prefer the token of an installed "auth" plugin, else the client's own key
          val plugin = (client.g.y as LinkedHashMap<Any?, Any?>)["auth"] as? i8.b_2
          (plugin as n_2?)?.g()?.a ?: client.b
        }
        // The header is added before block runs, so block already sees it on the builder.
        l4_2.t(builder, "Authorization", "Bearer $token")
        (extra as (Any?) -> Any?).invoke(builder)
        Unit
      }
      3 -> {
        val config = arg as w8.f
        val plugin = capture as m8.d_2
        val blocks = extra as List<(Any?) -> Any?>
        // Branch 3 registers three fixed handlers first, then runs each block in list order
        // against the same config.
        config.a(i_2.b, m8.a_2(plugin, 1))
        config.a(g_2.c, m8.b_2.x)
        config.a(t0_2.d, m8.a_2(plugin, 2))
        for (block in blocks) {
          block.invoke(config)
        }
        Unit
      }
      4 -> {
        val options = arg as s3.g0_2
        val controller = extra as s3.c0_2
        val anim = options.a
        anim.e = 0
        anim.f = 0
        val node = capture as s3.x_2
        // Any node that is not an s3.z_2 leaves only the zeroed animation fields changed.
        if (node is s3.z_2) {
          // Only pop to the start destination when the target graph is not yet in the hierarchy
          val iterator = m_2.m0(node, s3.b_2.F).iterator()
          while (iterator.hasNext()) {
            val destination = iterator.next() as s3.x_2
            // The first match returns at once and skips the three option changes below.
            if (destination == controller.g()?.y) {
              return Unit
            }
          }
          options.a(ue.b_2.r(controller.i()).F)
          options.f = false
          options.g = true
        }
        Unit
      }
      5 -> {
        // The comparison uses only File.name, the last path segment, not the full path.
        if (arg as String == (capture as File).name) {
          val producer = extra as r
          // Fall back to a blocking send when the signal could not be sent right away
          if (producer.D.q(Unit) is k_2) {
            d0.A(h_2.x, a9.g_2(producer, null, 8))
          }
        }
        Unit
      }
      6 -> {
        // Branch 6 notifies capture first, then closes the queue with the cause, then fails
        // whatever is left in it.
        val cause = arg as Throwable?
        (capture as b9.c_2).invoke(cause)
        val queue = (extra as v4.g_2).D as nd.e_2
        queue.i(cause, false)
        // Fail every message still queued after the scope completed
        while (true) {
          // The loop ends when nd.l_2.a yields null for the value polled from the queue.
          val message = nd.l_2.a(queue.e()) ?: break
          val ack = (message as l0_2).b
          // A null cause means the scope ended without an error, so each ack still receives a
          // failure in the form of a CancellationException.
          val error = cause
            ?: CancellationException("DataStore scope was cancelled before updateData could complete")
          ack.V(u_2(error, false))
        }
        Unit
      }
      7 -> {
        val controller = capture as s3.c0_2
        val owner = extra as LifecycleOwner
        val observer = controller.s
        // Re-passing the current owner does nothing, which keeps the observer from being added
        // twice. Removing it from the old owner first leaves it attached to a single lifecycle.
        if (owner != controller.o) {
          controller.o?.lifecycle?.removeObserver(observer)
          controller.o = owner
          owner.lifecycle.addObserver(observer)
        }
        t3.v_2()
      }
      8 -> t3.m_2(1, capture as State<*>, extra as t3.i_2)
      9 -> {
        val name = arg as fc.f
        val holder = capture as v4.g_2
        // Branch 9 returns null when the name has no entry in the holder's map.
        val entry = (holder.y_3 as LinkedHashMap<Any?, Any?>)[name] as t?
        if (entry != null) {
          val scope = extra as tc.i_2
          val components = scope.L
          kb.t.v0(
            (components.b as rc.i_2).a, scope, name, holder.D as uc.i_2,
            tc.a_2((components.b as rc.i_2).a, i0_2(15, scope, entry)), k0_2.v
          )
        } else {
          null
        }
      }
      10 -> {
        val name = arg as fc.f
        val scope = extra as ub.n_2
        val descriptor = capture as n0_2
        // Branch 10: when the descriptor's own name matches, only that descriptor is used;
        // otherwise the results of the scope's v and w lookups are combined.
        if (descriptor.getName() == name) l6.b_2.C(descriptor)
        else ea.u_2.X0(ub.n_2.v(scope, name), ub.n_2.w(scope, name))
      }
      11 -> {
        val name = arg as fc.f
        val context = extra as fe.z_2
        val scope = capture as ub.n_2
        val owner = scope.n
        var result: Any? = null
        // Branch 11 checks three sources in order: the r_2 set, then the s set, then the t map.
        // The first one that holds the name decides, and result stays null if none does.
        if ((scope.r_2.invoke() as Set<*>).contains(name)) {
          val finder = (context.x as tb.a_2).b
          val classId = mc.d_2.f(owner).d(name)
          val packageName = classId.g()
          // Nested names are joined with '$' for Class.forName. For example, relative name
          // Outer.Inner becomes Outer$Inner, and it is prefixed with the package name and a dot
          // unless packageName.d() holds.
          var className = classId.h().b().replace('.', '$')
          if (!packageName.d()) {
            className = packageName.b() + "." + className
          }
          val loaded = try {
            // Passing false loads the class without running its static initializers. A missing
            // class gives null and leaves result null.
            Class.forName(className, false, finder.y as ClassLoader)
          } catch (e: ClassNotFoundException) {
            null
          }
          val javaClass = if (loaded != null) nb.o_2(loaded) else null
          if (javaClass != null) {
            result = ub.i_2(context, owner, javaClass, null)
          }
        } else if ((scope.s.invoke() as Set<*>).contains(name)) {
          val generated = l6.b_2.s()
          val list = l6.b_2.g(generated)
          val size = list.size
          // No generated class gives null and exactly one is returned. More than one goes to
          // l5.p_2.e with the list, and result is not set on that path.
          if (size != 0) {
            if (size == 1) {
              result = ea.u_2.b1(list) as b0_2
            } else {
              l5.p_2.e(list, "Multiple classes with same name are generated: ")
            }
          }
        } else {
          val field = (scope.t.invoke() as Map<Any?, Any?>)[name] as nb.t?
          if (field != null) {
            val components = context.x as tb.a_2
            val storage = components.a
            val initializer = ub.m_2(scope, 2)
            val value = uc.i_2(storage, initializer)
            val annotations = ne.k_2.E(context, field)
            result = kb.t.v0(components.a, scope.n, name, value, annotations, mb.f(field))
          }
        }
        result
      }
      12 -> {
        val request = arg as ub.q_2
        val scope = capture as ub.u_2
        val outerContext = scope.b
        val packageFragment = scope.o
        val classId = fc.b_2(packageFragment.E, request.a)
        var javaClass = request.b
        val context = extra as fe.z_2
        val components = context.x as tb.a_2
        val found: o4.i_2?
        if (javaClass != null) {
          val finder = components.c
          (outerContext.x as tb.a_2).d.c()
          val className = javaClass.F().b()
          val loaded = try {
            Class.forName(className, false, finder.y as ClassLoader)
          } catch (e: ClassNotFoundException) {
            null
          }
          found = if (loaded != null) {
            val kotlinClass = j0.f(loaded)
            if (kotlinClass != null) o4.i_2(kotlinClass) else null
          } else {
            null
          }
        } else {
          val finder = components.c
          (outerContext.x as tb.a_2).d.c()
          found = finder.m(classId, ec.f.g)
        }
        val kotlinClass = if (found != null) found.x as mb.b_2 else null
        val foundClassId = if (kotlinClass != null) nb.d_2.a(kotlinClass.a) else null
        var result: Any? = null
        // Resolution continues only when no class id was found, or when the found id's b.e().d()
        // holds and its c flag is false; otherwise result stays null.
        if (foundClassId == null || foundClassId.b.e().d() && !foundClassId.c) {
          val resolution = if (kotlinClass != null) {
            // A found class whose kind is not CLASS yields ub.t.b and leaves result null. A CLASS
            // with no class data or no descriptor yields ub.s_2.b and falls back to the Java path
            // below.
            if (kotlinClass.b.c as zb.a_2 != zb.a_2.CLASS) {
              ub.t.b
            } else {
              val resolver = (outerContext.x as tb.a_2).d
              val classData = resolver.g(kotlinClass)
              val descriptor = if (classData == null) null
              else resolver.c().t.a(nb.d_2.a(kotlinClass.a), classData)
              if (descriptor != null) ub.r(descriptor) else ub.s_2.b
            }
          } else {
            ub.s_2.b
          }
          if (resolution is ub.r) {
            result = resolution.b
          } else if (resolution !is ub.t) {
            if (resolution is ub.s_2) {
              // A Java class is loaded by name only when the request did not already supply one.
              if (javaClass == null) {
                val classFinder = components.b
                val packageName = classId.g()
                var className = classId.h().b().replace('.', '$')
                if (!packageName.d()) {
                  className = packageName.b() + "." + className
                }
                val loaded = try {
                  Class.forName(className, false, classFinder.y as ClassLoader)
                } catch (e: ClassNotFoundException) {
                  null
                }
                javaClass = if (loaded != null) nb.o_2(loaded) else null
              }
              val foundPackage = javaClass?.F()
              // A Java class is wrapped only when its package fails d() and equals the fragment's
              // package, so classes from another package give null.
              if (foundPackage != null && !foundPackage.d() && foundPackage.e() == packageFragment.E) {
                result = ub.i_2(context, packageFragment, javaClass, null)
              }
            } else {
              c2.c_2.q()
            }
          }
        }
        result
      }
      13 -> {
        // Branch 13: a CancellationException cancels the completer, any other throwable fails it,
        // and a null cause completes it with extra's K() value.
        val cause = arg as Throwable?
        val completer = capture as CallbackToFutureAdapter.Completer<Any?>
        if (cause != null) {
          if (cause is CancellationException) {
            completer.setCancelled()
          } else {
            completer.setException(cause)
          }
        } else {
          completer.set((extra as h0).K())
        }
        Unit
      }
      14 -> {
        (capture as ((Any?) -> Any?)?)?.invoke(arg)
        (extra as (Any?) -> Any?).invoke(arg)
        Unit
      }
      15 -> {
        // Branch 15 consults the cache table before the fallback array, and a non-null cached
        // entry wins.
        val index = (arg as Number).toInt()
        val table = capture as xb.o_2?
        if (table != null) {
          val cached = table.a.get(index) as xb.d_2?
          if (cached != null) {
            return cached
          }
        }
        val values = extra as Array<xb.d_2>
        // With three values, index 2 returns values[2], while index 3 or -1 returns the default
        // xb.d_2.e.
        if (index >= 0 && index <= values.size - 1) values[index] else xb.d_2.e
      }
      16 -> {
        val typeQualifiers = capture as cw0
        val context = typeQualifiers.D as fe.z_2
        val type = (extra as xb.a_2).a
        val annotation = arg as ib.b_2
        // Branch 16 accepts at once for an ub.f annotation whose g flag is set, or when the
        // qualifier kind is TYPE_PARAMETER_BOUNDS.
        if (annotation is ub.f) {
          if (annotation.g || typeQualifiers.E as qb.a_2 == qb.a_2.TYPE_PARAMETER_BOUNDS) {
            return true
          }
        }
        if (type != null) {
          val classifier = (type as vc.x_2).s().a()
          if (classifier != null && eb.i_2.q(classifier) != null) {
            val targets = qb.c_2.c(annotation, eb.n_2.t)
            if (targets != null) {
              val targetNames = qb.c_2.a(targets, false)
              if (!targetNames.isEmpty()) {
                for (target in targetNames) {
                  // Otherwise it returns true only when one of the annotation's target names is
                  // exactly "TYPE", and false in every other case.
                  if (target as String == "TYPE") {
                    return true
                  }
                }
              }
            }
          }
        }
        false
      }
      else -> {
        // The fallback applies capture and then extra's c() result to the builder, in that order.
        val builder = arg as k9.o_2
        builder.u0(capture as k9.p_2)
        builder.u0((extra as l9.f).c())
        Unit
      }
    }
  }
}
