/*
 * Admin service for JSON replies; all of its behaviour comes unchanged from AdminBaseService.
 */
package me.welretor.api.impl.json;

import me.welretor.api.impl.base.AdminBaseService;

public class AdminJsonService extends AdminBaseService {
}
