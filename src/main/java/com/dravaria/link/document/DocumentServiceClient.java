/*
 * Binder stub for the office service client whose constructor builds a ClientFileHelper and a
 * DocumentEventListener, both given the same MOfficeClientService.
 */
package com.dravaria.link.document;

import cn.wps.moffice.client.OfficeServiceClient;

final class DocumentServiceClient extends OfficeServiceClient.Stub
{
	private ClientFileHelper fileHelper = null;
	private DocumentEventListener documentListener = null;
	
	public DocumentServiceClient (MOfficeClientService mService)
	{
		this.fileHelper = new ClientFileHelper(mService);
		this.documentListener = new DocumentEventListener(mService);
	}
}
