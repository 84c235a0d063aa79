package com.cloud.ls.bean;

/**
 * Reply of a question file upload, parsed by Gson: {"error": "", "qaFiles": {QAFiles}}. An empty
 * error means the upload was stored and qaFiles describes it.
 */
public class QAFileResult {

	private String error;
	private QAFiles qaFiles;

	public String getError() {
		return error;
	}

	public QAFiles getQaFiles() {
		return qaFiles;
	}
}
