#!/usr/bin/env python3
"""Stand-in for Hamster robots, each behind its USB-to-BLE bridge: devices these machines lack.

Each robot's bridge is a pseudo-terminal linked as /dev/ttyUSB<n>, where jssc lists serial ports.
Every 20 ms it sends the robot's sensor frame, answers the identity request "FF", and prints,
for each robot, what changed in the motoring frames it receives: wheels, LEDs, buzzer, note.

    python3 stubs/hamster_bridge.py [--robots N] [COMMAND ...]

A COMMAND, given as one argument or as a line on standard input while it runs, is
"<robot> <sensor> <value>" (for example: 0 left_proximity 30), "<robot> off" or "<robot> on".
A robot that is off leaves its bridge sending 2-character frames. The sensors are those of
SENSORS below, in what the program reads back; battery takes the raw reading (190 is 51%).
While a program holds a port open, its link is taken away, so no other program opens it too:
a real port is kept to one program by TIOCEXCL, which root passes over.
"""
import argparse
import os
import pty
import select
import signal
import sys
import time
import tty

# name: (first hex digit in the frame, number of hex digits)
SENSORS = {
    "signal_strength": (6, 2), "left_proximity": (8, 2), "right_proximity": (10, 2),
    "left_floor": (12, 2), "right_floor": (14, 2), "acceleration_x": (16, 4),
    "acceleration_y": (20, 4), "acceleration_z": (24, 4), "light": (30, 4),
    "temperature": (30, 2), "battery": (32, 2), "input_a": (34, 2), "input_b": (36, 2),
    "line_tracer_state": (38, 2),
}


def raw(name, value):
    """The frame's value for what the program reads back."""
    if name == "signal_strength":
        return value + 255
    if name == "temperature":
        return max(0, min(255, 2 * value - 49))
    return value


def signed_byte(text):
    value = int(text, 16)
    return value - 256 if value > 127 else value


class Robot:
    def __init__(self, index, link):
        self.index = index
        self.link = link
        self.master, slave = pty.openpty()
        tty.setraw(slave)
        self.port = os.ttyname(slave)
        os.chmod(self.port, 0o666)
        os.symlink(self.port, link)
        os.close(slave)
        os.set_blocking(self.master, False)
        self.address = "%012X" % (0x00A0B0C0D000 + index)
        self.values = dict.fromkeys(SENSORS, 0)
        self.on = True
        self.opened = False
        self.frames = 0
        self.received = ""
        self.shown = {}

    def say(self, text):
        print("robot %d: %s" % (self.index, text), flush=True)

    def sensor_frame(self):
        # The selector at 28..30 alternates: 0 carries light, 1 temperature and battery.
        selector = self.frames % 2
        frame = ["0"] * 40
        for name, (start, digits) in SENSORS.items():
            if start in (30, 32) and (name == "light") == bool(selector):
                continue
            value = raw(name, self.values[name]) & ((1 << 4 * digits) - 1)
            frame[start:start + digits] = "%0*X" % (digits, value)
        frame[28:30] = "%02X" % selector
        return "".join(frame) + "-" + self.address + "\r"

    def show(self, line):
        shown = {
            "wheels": "%d, %d" % (signed_byte(line[6:8]), signed_byte(line[8:10])),
            "leds": "%d, %d" % (int(line[10:12], 16), int(line[12:14], 16)),
            "buzzer": "%.2f" % (int(line[14:20], 16) / 100),
            "note": "%d" % int(line[20:22], 16),
        }
        for name, value in shown.items():
            if self.shown.get(name) != value:
                self.say("%s %s" % (name, value))
        self.shown = shown

    def receive(self, text):
        self.received += text
        *lines, self.received = self.received.split("\r")
        for line in lines:
            if line == "FF" and self.on:
                self.send("FF,Hamster,04,00,%s\r" % self.address)
            elif len(line) == 53 and line[2:6] == "0010" and line[40] == "-":
                self.show(line)

    def send(self, text):
        try:
            os.write(self.master, text.encode())
        except BlockingIOError:
            pass  # nobody reads the port: the bridge drops the frame

    def tick(self):
        try:
            data = os.read(self.master, 4096)
        except BlockingIOError:
            data = b""
        except OSError:  # no program holds the port open
            if self.opened:
                self.say("port closed")
                os.symlink(self.port, self.link)
            self.opened = False
            self.received = ""
            return
        if not self.opened:
            self.say("port opened")
            os.unlink(self.link)
            self.opened = True
        self.receive(data.decode(errors="replace"))
        self.send(self.sensor_frame() if self.on else "0\r")
        self.frames += 1


def command(robots, text):
    words = text.split()
    try:
        robot = robots[int(words[0])]
        if words[1:] in (["on"], ["off"]):
            robot.on = words[1] == "on"
            robot.say("switched " + words[1])
        elif len(words) == 3 and words[1] in SENSORS:
            robot.values[words[1]] = int(words[2])
            robot.say("%s %s" % (words[1], words[2]))
        else:
            raise ValueError
    except (ValueError, IndexError):
        print("unknown command: %s" % text.strip(), file=sys.stderr, flush=True)


def free_links(count):
    """The first count free /dev/ttyUSB<n>, a link left by an earlier run counting as free."""
    links, n = [], 0
    while len(links) < count:
        link = "/dev/ttyUSB%d" % n
        if os.path.islink(link) and not os.path.exists(link):
            os.unlink(link)
        if not os.path.lexists(link):
            links.append(link)
        n += 1
    return links


def main():
    parser = argparse.ArgumentParser(description="Stand-in for Hamster robots on serial bridges")
    parser.add_argument("--robots", type=int, default=1)
    parser.add_argument("commands", nargs="*")
    args = parser.parse_args()
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    robots = []
    try:
        for index, link in enumerate(free_links(args.robots)):
            robots.append(Robot(index, link))
            robots[-1].say("bridge on %s, address %s" % (link, robots[-1].address))
        for text in args.commands:
            command(robots, text)
        inputs = [sys.stdin]
        tick = time.monotonic()
        while True:
            wait = tick - time.monotonic()
            if wait > 0:
                if select.select(inputs, [], [], wait)[0]:
                    line = sys.stdin.readline()
                    if line:
                        command(robots, line)
                    else:
                        inputs = []
                continue
            tick += 0.02
            for robot in robots:
                robot.tick()
    except KeyboardInterrupt:
        pass
    finally:
        for robot in robots:
            if os.path.lexists(robot.link):
                os.unlink(robot.link)


if __name__ == "__main__":
    main()
