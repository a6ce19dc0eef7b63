package com.lanvozo.cwd.PTDeviceService;

interface IService {
	void startConnection(String addr);
	void stopConnection(String addr);
	void setCurrentActivity();
	void getDevices();
	void setActionCommand(int cmd);
}
