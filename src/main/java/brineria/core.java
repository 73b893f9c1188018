/*
 * Routes the program entry point and Object's clone, hashCode, toString and equals to Clojure
 * functions held in vars of notification-agent.core, loading a Clojure resource when the class
 * initializes. Each method calls the bound function with this, plus the other object for equals,
 * and otherwise falls back to Object's behaviour; main throws instead.
 */
package brineria;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

public class core {
	
	/**
	 * An unbound var counts as absent, which selects the fallback.
	 */
	private static final Var mainVar = Var.internPrivate("notification-agent.core", "-main");
	private static final Var equalsVar = Var.internPrivate("notification-agent.core", "-equals");
	private static final Var toStringVar = Var.internPrivate("notification-agent.core", "-toString");
	private static final Var hashCodeVar = Var.internPrivate("notification-agent.core", "-hashCode");
	private static final Var cloneVar = Var.internPrivate("notification-agent.core", "-clone");

	// Loads the Clojure namespace that defines the functions bound to the vars above
	static {
		RT.var("clojure.core", "load").invoke("/brineria/core");
	}

	@Override
	public Object clone() {
		final Var var = cloneVar;
		final Object f = var.isBound() ? var.get() : null;
		// Failures from the function or super.clone, including CloneNotSupportedException,
		// propagate unchanged through rethrow.
		try {
			if (f != null)
				return ((IFn) f).invoke(this);
			return super.clone();
		} catch (final Throwable t) {
			throw rethrow(t);
		}
	}

	@Override
	public int hashCode() {
		final Var var = hashCodeVar;
		final Object f = var.isBound() ? var.get() : null;
		// The result must be a Number and is narrowed to int, so a Long 4294967297 becomes 1.
		return f != null ? ((Number) ((IFn) f).invoke(this)).intValue() : super.hashCode();
	}

	@Override
	public String toString() {
		final Var var = toStringVar;
		final Object f = var.isBound() ? var.get() : null;
		return f != null ? (String) ((IFn) f).invoke(this) : super.toString();
	}

	@Override
	public boolean equals(final Object obj) {
		final Var var = equalsVar;
		final Object f = var.isBound() ? var.get() : null;
		return f != null ? ((Boolean) ((IFn) f).invoke(this, obj)).booleanValue() : super.equals(obj);
	}

	public static void main(final String[] args) {
		final Var var = mainVar;
		final Object f = var.isBound() ? var.get() : null;
		// An empty args array gives a null seq, so the function is called with no arguments.
		if (f != null)
			((IFn) f).applyTo(RT.seq(args));
		else
			throw new UnsupportedOperationException("notification-agent.core/-main not defined");
	}

	// Rethrows any throwable without declaring it, bypassing checked-exception rules
	private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
		throw (T) t;
	}

}
