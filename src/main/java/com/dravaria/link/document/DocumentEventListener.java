/*
 * Extends the generated OfficeEventListener binder stub and takes the client service when built.
 */
package com.dravaria.link.document;

import cn.wps.moffice.client.OfficeEventListener;

final class DocumentEventListener extends OfficeEventListener.Stub
{
	public DocumentEventListener(MOfficeClientService mClientService)
	{
	}
}
