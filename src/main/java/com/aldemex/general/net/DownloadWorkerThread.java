package com.aldemex.general.net;

class DownloadWorkerThread extends Thread {
  final DownloadFileManager downloadFileManager;

  DownloadWorkerThread(DownloadFileManager manager) {
    this.downloadFileManager = manager;
  }

  @Override
  public void run() {
    // Runs the manager's consumeTasks on this separate thread rather than on the thread that starts
    // it.
    this.downloadFileManager.consumeTasks();
  }
}
