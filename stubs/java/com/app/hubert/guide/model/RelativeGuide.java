/*
 * Small working replacement for NewbieGuide's RelativeGuide (com.app.hubert.guide.model.RelativeGuide),
 * which no registry serves: the type of GuidePage.addHighLight's last argument, which the app
 * always passes as null (the page's own layout places the guide).
 */
package com.app.hubert.guide.model;

public class RelativeGuide {
}
