package info.dalmeto.base.security;

import info.dalmeto.base.system.Skeleton;

/**
 * The skeleton of a service whose callers sign their invocations ({@link SecureProxy}). While a
 * call is dispatched, {@link #isSecure()} tells whether its signature verified for its source (or
 * whether it is a local call); the implementation decides what an insecure call may do.
 */
public abstract class SecureSkeleton extends Skeleton {
}
