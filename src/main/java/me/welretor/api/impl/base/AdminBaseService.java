package me.welretor.api.impl.base;

/**
 * Base of the format-specific admin services.
 */
public abstract class AdminBaseService extends BaseService {
}
